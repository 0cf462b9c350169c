/*
 * Runs one shell command through su and waits for it to finish.
 */
package utils;

import java.io.DataOutputStream;

public class SuCommand {
    /**
     * Runs cmd through su; returns its exit code, or -1 when it can't run.
     */
    public int execRootCmdSilent(String cmd) {
        try {
            Process process = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(cmd + "\n");
            // Without exit, the su shell would keep reading input and waitFor would block.
            os.writeBytes("exit\n");
            os.flush();
            return process.waitFor();
        } catch (Exception e) {
            LogCat.e("execRootCmdSilent->" + e.getMessage());
            return -1;
        }
    }
}
