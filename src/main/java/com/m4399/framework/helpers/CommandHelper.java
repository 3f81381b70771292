/*
 * Feeds a list of commands to one sh or su process through its standard input, then reads both of
 * its outputs and waits for its exit code. Both outputs are read to the end whether or not the
 * caller wants the text. result stays -1 when the list is null or empty, or when a step throws
 * before waitFor returns.
 */
package com.m4399.framework.helpers;

import com.m4399.framework.utils.FileUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.util.concurrent.FutureTask;

/**
 * 执行 shell 命令
 */
public class CommandHelper {

    public static class CommandResult {
        /**
         * -1 means the exit code was never read.
         */
        public int result = -1;
        public String successMsg;
        public String errorMsg;
    }

    /**
     * 在 sh（isRoot 时 su）中依次执行命令；needResultMsg 时收集标准输出和错误输出
     */
    public static CommandResult execCommand(String[] commands, boolean isRoot, boolean needResultMsg) {
        CommandResult commandResult = new CommandResult();
        if (commands == null || commands.length == 0) {
            return commandResult;
        }
        Process process = null;
        DataOutputStream os = null;
        BufferedReader out = null;
        BufferedReader err = null;
        try {
            process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            os = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                // Null entries are skipped, and each command goes on its own line, as the shell
                // reads a script.
                if (command != null) {
                    os.write(command.getBytes());
                    os.writeBytes("\n");
                }
            }
            // exit ends the shell after the last command, so its outputs reach end of stream and
            // the reads below finish.
            os.writeBytes("exit\n");
            os.flush();
            out = new BufferedReader(new InputStreamReader(process.getInputStream()));
            err = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            // 两个输出都要读空，错误输出在另一线程读，否则写满的管道会让命令一直阻塞
            final BufferedReader errReader = err;
            FutureTask<String> errorMsg = new FutureTask<>(() -> readAll(errReader));
            new Thread(errorMsg).start();
            // stdout is read to its end on this thread while the other thread drains stderr.
            String successMsg = readAll(out);
            if (needResultMsg) {
                commandResult.successMsg = successMsg;
                // get blocks until the stderr thread reaches end of stream. When needResultMsg is
                // false, that thread still drains stderr but its text is dropped.
                commandResult.errorMsg = errorMsg.get();
            }
            // exit with no argument passes on the last command's status, so result is 0 when the
            // last command succeeded.
            commandResult.result = process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure. destroy ends the process if an exception left it
            // running.
            FileUtils.closeSilent(os, out, err);
            if (process != null) {
                process.destroy();
            }
        }
        return commandResult;
    }

    private static String readAll(BufferedReader reader) throws java.io.IOException {
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            // Each line gets a trailing newline, so output lines "a" and "b" come back as
            // "a\nb\n".
            sb.append(line).append('\n');
        }
        return sb.toString();
    }
}
