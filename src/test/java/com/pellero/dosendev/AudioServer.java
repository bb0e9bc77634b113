/*
 * Runs a small HTTP server on the loopback address for tests that fetch audio over the network.
 * The constructor fills the shared audio bytes, registers four handlers, starts the server and
 * only then builds base from the port it was given. The /slow handler writes its first 8192 bytes,
 * then blocks until slowRest is counted down or ten seconds pass, so a test can watch a download
 * that is still in progress. stop releases that latch before shutting down, so a waiting handler
 * can finish.
 */
package com.pellero.dosendev;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * An HTTP server on the loopback address: /sample.wav serves audio, /page an HTML page, /missing
 * a 404, and /slow sends a first part of the audio, then the rest once released.
 */
final class AudioServer {
  /**
   * Three 8192-byte chunks, so /slow sends exactly one chunk before blocking and two after. The
   * array is static, so every instance shares it and each constructor refills it.
   */
  static final byte[] AUDIO = new byte[3 * 8192];

  /**
   * One-shot: once counted down, any later /slow request sends its whole body without waiting.
   */
  final CountDownLatch slowRest = new CountDownLatch(1);
  private final HttpServer server;
  final String base;

  AudioServer() throws IOException {
    Arrays.fill(AUDIO, (byte) 7);
    // Port 0 asks the system for any free port. A backlog of 0 means the system default.
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/sample.wav", exchange -> {
      exchange.getResponseHeaders().set("Content-Type", "audio/wav");
      // The full length is declared for /slow too, so a client knows the transfer is unfinished
      // while the handler waits.
      exchange.sendResponseHeaders(200, AUDIO.length);
      exchange.getResponseBody().write(AUDIO);
      exchange.close();
    });
    server.createContext("/page", exchange -> {
      exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
      // 4 is the byte length of "<p/>".
      exchange.sendResponseHeaders(200, 4);
      exchange.getResponseBody().write("<p/>".getBytes());
      exchange.close();
    });
    server.createContext("/missing", exchange -> {
      // A length of -1 means no body is sent.
      exchange.sendResponseHeaders(404, -1);
      exchange.close();
    });
    server.createContext("/slow", exchange -> {
      exchange.getResponseHeaders().set("Content-Type", "audio/wav");
      exchange.sendResponseHeaders(200, AUDIO.length);
      OutputStream body = exchange.getResponseBody();
      body.write(AUDIO, 0, 8192);
      // Pushes the first chunk to the client now, before the handler blocks on the latch.
      body.flush();
      try {
        // The result is ignored: after the ten-second timeout the rest is sent anyway.
        slowRest.await(10, TimeUnit.SECONDS);
        body.write(AUDIO, 8192, AUDIO.length - 8192);
      } catch (InterruptedException | IOException e) {
        // the client went away
      }
      exchange.close();
    });
    server.start();
    // Read back from the bound socket, because the port is known only after binding to port 0.
    base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
  }

  void stop() {
    // Releasing the latch first lets a blocked /slow handler return. Otherwise it would wait out
    // its ten seconds.
    slowRest.countDown();
    server.stop(0);
  }
}
