// Stands in for the MP3 encoder thread of an encoder demo (com.example.mp3encodedemo), which no
// registry serves. There is no MP3 encoder here: it writes the recorded 16-bit samples it takes
// from the queue, little-endian, to <filepath>/<filename> (".mp3" added when the name has none).
package com.example.mp3encodedemo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class Mp3EncodeThread extends Thread {
    private final BlockingQueue<short[]> queue;
    private final File file;
    private volatile boolean stopped;

    public Mp3EncodeThread(BlockingQueue<short[]> queue, String filepath, String filename) {
        super("Mp3EncodeThread");
        this.queue = queue;
        this.file = new File(filepath, filename.endsWith(".mp3") ? filename : filename + ".mp3");
    }

    @Override
    public void run() {
        File dir = file.getParentFile();
        if (dir != null) dir.mkdirs();
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            while (true) {
                short[] samples = queue.poll(50, TimeUnit.MILLISECONDS);
                if (samples != null) {
                    write(out, samples);
                } else if (stopped) {
                    break;
                }
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    private static void write(OutputStream out, short[] samples) throws IOException {
        byte[] b = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            b[i * 2] = (byte) samples[i];
            b[i * 2 + 1] = (byte) (samples[i] >> 8);
        }
        out.write(b);
    }

    /** Writes what is still queued, closes the file and returns once it is complete. */
    public void stopMp3Encode() {
        stopped = true;
        if (Thread.currentThread() != this) {
            try {
                join(3000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
