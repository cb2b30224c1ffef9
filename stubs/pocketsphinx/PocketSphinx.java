/*
 * Part of the replacements for outside speech services (Baidu's recognition server, Microsoft's
 * speech client): recognises speech with Debian's pocketsphinx (packages pocketsphinx and
 * pocketsphinx-en-us), which hears US English only.
 */
package pocketsphinx;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class PocketSphinx {

    /** The phrases heard in raw 16 kHz 16-bit mono little-endian PCM, one for each utterance. */
    public static List<String> recognize(byte[] pcm) throws IOException {
        File input = File.createTempFile("speech", ".raw");
        try {
            Files.write(input.toPath(), pcm);
            Process process = new ProcessBuilder("pocketsphinx_continuous", "-infile", input.getPath(), "-logfn", "/dev/null")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                throw new IOException("pocketsphinx_continuous exited with " + process.exitValue());
            }
            List<String> phrases = new ArrayList<>();
            for (String line : output.split("\n")) {
                if (!line.trim().isEmpty()) {
                    phrases.add(line.trim());
                }
            }
            return phrases;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        } finally {
            input.delete();
        }
    }
}
