/*
 * Stand-in for the remote log service's client library (the service can't be reached here).
 * It does the client's work locally: each line it is given is appended to remote-log.txt in the
 * app's files folder, after the token the client was made with.
 */
package com.b.a;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class a {

  private final String token;
  private final Writer out;

  public a(Context context, String token) throws IOException {
    this.token = token;
    this.out = new FileWriter(new File(context.getFilesDir(), "remote-log.txt"), true);
  }

  public synchronized void a(String line) {
    try {
      out.write(token + " " + line + "\n");
      out.flush();
    } catch (IOException e) {
      throw new IllegalStateException("Failed to keep a log line.", e);
    }
  }
}
