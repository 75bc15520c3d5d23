/*
 * Stand-in for the video editing library, which no registry here serves: only what
 * SMCNTRSUNDMNCTS_MakeCard calls. It runs the command with this machine's ffmpeg. See README.md.
 */
package VideoHandle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EpEditor {

    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+\\.?\\d*)");

    /**
     * Runs cmd (the program first, then its arguments) and waits for it. Progress is the time
     * ffmpeg reports against duration, in seconds; onSuccess follows exit code 0, onFailure any
     * other end.
     */
    public static void execCmd(String[] cmd, long duration, OnEditorListener onEditorListener) {
        int exitCode;
        try {
            Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
            for (String line = output.readLine(); line != null; line = output.readLine()) {
                Matcher time = TIME.matcher(line);
                if (time.find() && duration > 0) {
                    float seconds = Integer.parseInt(time.group(1)) * 3600 + Integer.parseInt(time.group(2)) * 60
                            + Float.parseFloat(time.group(3));
                    onEditorListener.onProgress(Math.min(1f, seconds / duration));
                }
            }
            exitCode = process.waitFor();
        } catch (IOException | InterruptedException e) {
            exitCode = -1;
        }
        if (exitCode == 0) {
            onEditorListener.onSuccess();
        } else {
            onEditorListener.onFailure();
        }
    }
}
