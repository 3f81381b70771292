/*
 * Installs itself as the process's default uncaught-exception handler. On a crash it logs, moves
 * onto the looper its internal Handler was built on, records startup-crash times to a file, and
 * runs matching registered CrashInfoHandlers. It then keeps the looper running for about three
 * seconds before passing the crash to the previous default handler and killing the process, unless
 * CrashIngoreHandle vetoes. CrashTimeRecorder keeps a comma-separated list of STARTUP and CRASH
 * markers; checkCrashRateOnStartUp reads it at launch and calls OnClearCacheListener with level 1
 * or 2. clearCrashTimeRecordOnCompleStart deletes the list ten seconds after a good start.
 * checkCrashRateOnStartUp must run before a crash for that crash to be recorded.
 */
package com.m4399.framework;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import common.log.Logger;

import com.m4399.framework.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "CrashHandler";
    private static CrashHandler instance;
    /**
     * The handler that was installed before init; it is called after this class's own handling.
     */
    Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * A Handler built with no looper argument binds to the looper of the thread that first calls
     * getInstance, and all crash handling then runs on that thread.
     */
    private ExceptionHandler handler = new ExceptionHandler();
    private CrashTimeRecorder timeRecorder;
    /**
     * Stays 0 unless checkCrashRateOnStartUp records a startup; a crash then lies far more than 20
     * seconds after it, so recordCrash writes nothing.
     */
    private long startTime;

    ArrayList<CrashInfoHandler> crashHandlers = new ArrayList<>();

    private CrashHandler() {

    }

    private CrashIngoreHandle ingoreHandle;

    public void setIngoreHandler(CrashIngoreHandle handler) {
        this.ingoreHandle = handler;
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init() {
        // Without this guard a second init would store this object as defaultHandler, and handling
        // would call itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Logging happens on the crashing thread, before the switch to the handler's thread.
        Logger.logCrash(thread, ex);
        handleCrash(thread, ex);
    }

    private void handleCrash(final Thread thread, final Throwable ex) {
        // A crash on another thread is re-posted to the handler's thread, and the crashing thread
        // returns at once.
        if (handler.getLooper() != Looper.myLooper()) { //切换到 handler 所在线程处理异常
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handleCrash(thread, ex);
                }
            });
        } else {
            if (timeRecorder != null) {
                //1.记录时间
                timeRecorder.recordCrash(startTime, ex);
            }
            // Computed once and shared by every match call and both ingoreKill calls.
            final String stackTrace = Log.getStackTraceString(ex);
            //2.外部处理
            if (!crashHandlers.isEmpty() && null != ex) {
                for (CrashInfoHandler handler : crashHandlers) {
                    // Exceptions from one handler are swallowed so the remaining handlers and the
                    // rest of the crash flow still run.
                    try {
                        if (handler.match(ex, stackTrace)) {
                            handler.handle(ex);
                        }
                    } catch (Throwable ign) {
                    }
                }
            }
            //3.循环
            if (handler != null) {
                // obtainMessage gives what = 0, and a message with that what arrives after 3000
                // ms. ExceptionHandler then throws, which unwinds the Looper.loop below and is
                // caught there. Until then, queued messages, including any posted by the crash
                // handlers, keep running.
                Message message = handler.obtainMessage();   //发送消息
                handler.sendEmptyMessageDelayed(message.what, 3000);
            }
            // Cleared while the nested loop runs so that the delayed message is armed only once.
            handler = null;
            try {
                // A nested loop on the thread that is already handling the crash; it returns only
                // through that thrown exception.
                Looper.loop();
            } catch (final RuntimeException e) {
            }
            // Re-created on this same looper so a later crash can still be handled.
            handler = new ExceptionHandler();

            //默认外部处理
            if (defaultHandler != null) {
                boolean killFlag = true;
                // Only when the previous handler's class is in com.android.internal and ingoreKill
                // returns true is the default handler skipped; the return leaves the process
                // alive.
                if (defaultHandler.getClass().getName().startsWith("com.android.internal")
                        && ingoreHandle != null && ingoreHandle.ingoreKill(ex, stackTrace)) {
                    killFlag = false;
                }
                if (killFlag) {
                    try {
                        defaultHandler.uncaughtException(thread, ex);   //系统默认异常处理
                    } catch (Throwable ign) {
                    }
                } else {
                    return;
                }

            }
            //4.默认处理
            if (ingoreHandle == null || !ingoreHandle.ingoreKill(ex, stackTrace)) {
                Process.killProcess(Process.myPid());
                System.exit(1);
            }
        }
    }

    /**
     * 启动页崩溃重试处理
     *
     * @param onClearCacheListener    第一次需要清除缓存
     * @param onStartUpCrashListener  每次启动页崩溃都提示
     * @param isRecordAfterStartUp    是否开启重试模式
     * @return 是否开启了自动重试，开启了自动重试需要避免其他操作
     */
    public boolean checkCrashRateOnStartUp(String packageName, OnClearCacheListener onClearCacheListener, OnStartUpCrashListener onStartUpCrashListener, boolean isRecordAfterStartUp) {
        // The first call creates the recorder; later calls re-read the file, dropping entries kept
        // only in memory.
        if (null == timeRecorder) {
            timeRecorder = new CrashTimeRecorder(packageName);
        } else {
            timeRecorder.reload();
        }
        timeRecorder.setOnClearCacheListener(onClearCacheListener);
        timeRecorder.setOnStartUpCrashListener(onStartUpCrashListener);
        // When false, startTime is left as it was, so crashes in this launch are recorded only if
        // an earlier call set it.
        if (isRecordAfterStartUp) {
            startTime = System.currentTimeMillis();
            timeRecorder.recordStartUp(startTime);
            return timeRecorder.tryAutoRepair();
        }
        return false;
    }

    /**
     * 首页启动后清除崩溃标记（10秒后）
     */
    public void clearCrashTimeRecordOnCompleStart(final String packageName) {
        // The timer fires once after ten seconds, and observeOn moves the work to an io thread,
        // which then touches the shared timeRecorder.
        Observable
                .timer(10, TimeUnit.SECONDS)
                .observeOn(Schedulers.io())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        if (null == timeRecorder) {
                            timeRecorder = new CrashTimeRecorder(packageName);
                        } else {
                            timeRecorder.reload();
                        }
                        Logger.debug("定时十秒后清除闪退数据");
                        timeRecorder.clearRecords();
                    }
                });
    }

    public void tryRepairCrash(int lvl) {
        // Does nothing until a recorder exists; an exception from the cache listener is logged,
        // not rethrown.
        if (null != timeRecorder) {
            try {
                timeRecorder.repairCrash(lvl);
            } catch (Exception ign) {
                Logger.error(ign, "修复闪退失败（闪退等级：%d）", lvl);
            }
        }
    }

    /**
     * 注册闪退处理器
     */
    public void registerCrashHandler(CrashInfoHandler handler) {
        // Null and duplicate handlers are ignored, and the rest run in registration order.
        if (null != handler && !crashHandlers.contains(handler)) {
            crashHandlers.add(handler);
        }
    }


    private static class ExceptionHandler extends Handler {
        @Override
        public void handleMessage(final Message m) {
            // The only message sent here is the delayed one from handleCrash, and throwing is how
            // it ends the nested Looper.loop.
            throw new RuntimeException();
        }
    }

    /**
     * 闪退时间记录器
     */
    private static class CrashTimeRecorder {

        private File recordFile;
        /**
         * Snapshot read at load; recordStartUp and tryAutoRepair decide from its size, while new
         * entries go to mutableCrashTimes, which is what gets saved.
         */
        private ArrayList<String> immutableCrashTimes;
        private ArrayList<String> mutableCrashTimes;
        private OnClearCacheListener clearCacheListener;
        private OnStartUpCrashListener startUpCrashListener;

        public CrashTimeRecorder(String packageName) {
            String folder = String.format("/data/data/%s", packageName);
            String fileName = "crash_time";
            recordFile = new File(String.format("%s/%s", folder, fileName));
            reload();
        }

        private void reload() {
            immutableCrashTimes = readRecords();
            if (null == immutableCrashTimes) {
                immutableCrashTimes = new ArrayList<>();
            }
            mutableCrashTimes = new ArrayList<>(immutableCrashTimes);
        }

        private ArrayList<String> readRecords() {
            // A missing file gives null, which reload turns into empty lists.
            if (!recordFile.exists()) return null;
            String str = FileUtils.readFile(recordFile.getAbsolutePath());
            ArrayList<String> result = new ArrayList<>();
            if (null != str && !"".equals(str)) {
                Logger.debug("读取闪退时间列表：%s", str);
                // Each entry looks like STARTUP or CRASH followed by milliseconds; an empty file
                // gives an empty list.
                String[] strs = str.split(",");
                for (int i = 0; i < strs.length; i++) {
                    result.add(strs[i]);
                }
            }
            return result;
        }

        /**
         * Joins the entries with commas and writes the file; a failure is logged and the in-memory
         * list is kept.
         */
        private void saveRecords(ArrayList<String> times) {
            try {
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < times.size(); i++) {
                    stringBuilder.append(times.get(i));
                    if (i < times.size() - 1) {
                        stringBuilder.append(",");
                    }
                }
                FileUtils.writeToFile(recordFile, stringBuilder.toString(), false);
                Logger.debug("保存闪退时间列表：%s", stringBuilder.toString());
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(e, "保存闪退时间失败");
            }
        }

        private void recordStartUp(long startTime) {
            // Written only when the file holds exactly one entry. Launch 1 crashes within 20 s and
            // saves [CRASH]. Launch 2 sees 1 entry and adds STARTUP; its crash makes 3 entries.
            // Launch 3 sees 3 and gets level 2; its crash makes 4. Launch 4 sees 4, clears the
            // file and gets level 1.
            if (immutableCrashTimes.size() == 1) {
                mutableCrashTimes.add("STARTUP" + startTime);
                saveRecords(mutableCrashTimes);
            }
        }

        private boolean tryAutoRepair() {
            Logger.debug("mImmutableCrashTimes=%s", immutableCrashTimes);
            Logger.debug("mMmutableCrashTimes=%s", mutableCrashTimes);
            // Only level 1 clears the records. Level 2 keeps them, so one more early crash moves
            // the next launch to 4 entries.
            if (immutableCrashTimes.size() == 4) {
                Logger.error("APP存在连续3次闪退，在第4次启动时候，需要执行特殊逻辑以尝试修复闪退（闪退等级1）");
                clearRecords();
                try {
                    repairCrash(1);
                    // True only when the cache listener finished without throwing.
                    return true;
                } catch (Exception ign) {
                    Logger.error(ign, "修复闪退失败（闪退等级：%d）", 1);
                }
            } else if (immutableCrashTimes.size() == 3) {
                Logger.error("APP存在连续2次闪退，在第3次启动时候，需要执行特殊逻辑以尝试修复闪退（闪退等级2）");
                try {
                    repairCrash(2);
                    return true;
                } catch (Exception ign) {
                    Logger.error(ign, "修复闪退失败（闪退等级：%d）", 2);
                }
            }
            return false;
        }

        private void recordCrash(long startTime, Throwable ex) {
            long crashTime = System.currentTimeMillis();
            // Only crashes within 20 seconds of startTime count: with startTime 1,000,000, a crash
            // at 1,015,000 gives 15,000 ≤ 20,000 and is recorded.
            if (crashTime - startTime <= 20 * 1000) {
                mutableCrashTimes.add("CRASH" + crashTime);
                saveRecords(mutableCrashTimes);
                if (null != startUpCrashListener) {
                    String stackTrace = Log.getStackTraceString(ex);
                    // Reports the entry count minus one, with 0 raised to 1: one entry gives level
                    // 1, three entries give level 2.
                    startUpCrashListener.onCrash(stackTrace, mutableCrashTimes.size() - 1 != 0 ? mutableCrashTimes.size() - 1 : 1, crashTime);
                }
            }
        }

        private void clearRecords() {
            // Empties the pending list and the file; immutableCrashTimes stays as loaded until the
            // next reload.
            mutableCrashTimes.clear();
            recordFile.delete();
        }

        private void repairCrash(int lvl) {
            Logger.error("开始修复闪退");
            if (null != clearCacheListener) {
                clearCacheListener.onClear(lvl);
            }
        }

        public void setOnClearCacheListener(OnClearCacheListener onClearCacheListener) {
            this.clearCacheListener = onClearCacheListener;
        }

        public void setOnStartUpCrashListener(OnStartUpCrashListener onStartUpCrashListener) {
            this.startUpCrashListener = onStartUpCrashListener;
        }
    }

    public static final int CRASH_LEVEL_NORMAL = 0;
    public static final int CRASH_LEVEL_ONE = 1;
    public static final int CRASH_LEVEL_TWO = 2;


    public interface OnClearCacheListener {
        void onClear(int lvl);
    }

    public interface OnStartUpCrashListener {
        void onCrash(String errorInfo, int lvl, long lastCrashAt);
    }

    /**
     * Returning true keeps the process alive: it stops the kill after handling and, with a
     * com.android.internal previous handler, also skips that handler.
     */
    public interface CrashIngoreHandle {
        boolean ingoreKill(Throwable ex, String errorInfo);
    }

    public interface CrashInfoHandler {
        boolean match(Throwable ex, String errorInfo);

        void handle(Throwable ex);
    }

}
