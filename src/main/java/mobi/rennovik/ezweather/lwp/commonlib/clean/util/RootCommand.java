/*
 * Kills processes by pid, either as plain child processes or through one su shell. It also runs an
 * arbitrary command line and returns its combined output. killProcessJava runs a separate "kill
 * -9" per pid through executeJava and joins the outputs. killProcess builds one multi-line script
 * and passes it to command, which feeds it to su.
 */
package mobi.rennovik.ezweather.lwp.commonlib.clean.util;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;

public class RootCommand {
    /**
     * Each pid starts its own process from the root directory, and the combined stdout and stderr
     * of every kill are joined in order.
     */
    public static String killProcessJava(int... pids) {
        if (pids == null || pids.length == 0) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < pids.length; i++) {
            String[] kill = {"kill", "-9", String.valueOf(pids[i])};
            sb.append(execute(kill));
        }
        return sb.toString();
    }

    private static String execute(String[] cmdline) {
        return executeJava(cmdline, "/");
    }

    /**
     * stderr is merged into stdout, so one read loop collects both until end of stream. If the
     * process cannot start, the empty result is returned.
     */
    public static String executeJava(String[] cmdline, String directory) {
        String result = "";
        Process process = null;
        try {
            ProcessBuilder builder = new ProcessBuilder(cmdline);

            // set working directory
            if (directory != null)
                builder.directory(new File(directory));
            builder.redirectErrorStream(true);
            process = builder.start();

            InputStream in = process.getInputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                // Each chunk of up to 1024 bytes is decoded on its own with the default charset.
                result = result + new String(buffer, 0, len);
            }

            in.close();
            process.waitFor();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Also closes the streams that an exception left open.
            if (process != null) process.destroy();
        }
        return result;
    }

    /**
     * Non-positive pids are skipped, so {12, 0, 34} becomes "kill -9 12\nkill -9 34\n". An empty
     * or null array returns true without starting su.
     */
    public static boolean killProcess(int... pids) {
        if (pids == null || pids.length == 0) {
            return true;
        }

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < pids.length; i++) {
            if (pids[i] > 0) {
                sb.append("kill -9 ").append(pids[i]).append("\n");
            }
        }
        return command(sb.toString());
    }

    /**
     * Synchronized so that only one su session runs at a time. The trailing "exit" ends the shell
     * so that waitFor can return. The result only reports whether the script was written and
     * flushed, not whether the kills succeeded.
     */
    public synchronized static boolean command(String command) {
        Process process = null;
        DataOutputStream os = null;
        boolean written = false;
        try {
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(command + "\n");
            os.writeBytes("exit\n");

            os.flush();
            written = true;
        } catch (Exception e) {
            Log.d("*** DEBUG ***", "ROOT REE" + e.getMessage());
            written = false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                process.waitFor();
                process.destroy();
            } catch (Exception e) {
            }
        }
        if (written) {
            Log.d("*** DEBUG ***", "Root SUC ");
        }
        return written;
    }
}
