/*
 * Installs a process-wide default handler for uncaught exceptions. The handler first stores each
 * exception in the local database as an error record with a fresh random key, then passes it on to
 * the default handler that was set before. install builds the handler only once and keeps it in a
 * static field, so the earlier handler is captured on that first build alone. Other code also
 * calls report directly to store errors that did not crash a thread, and isReportable decides
 * which Retrofit failures are stored.
 */
package app.timesheet;

import com.pelreren.timesheets.models.ErrorEntity;
import db.Database;

import java.lang.Thread.UncaughtExceptionHandler;
import java.util.UUID;

import retrofit.RetrofitError;
import retrofit.RetrofitError.Kind;

public class CrashReporter {

    private static Thread.UncaughtExceptionHandler handler;

    private static ErrorEntity buildErrorEntity(Throwable exception) {
        // A new random key per record means repeated reports of the same exception are stored as
        // separate rows.
        String extKey = UUID.randomUUID().toString();
        return new ErrorEntity(extKey, exception);
    }

    private static UncaughtExceptionHandler getOrCreateHandler() {
        if (handler == null) {
            handler = new ExceptionHandler();
        }

        return handler;
    }

    public static void install() {
        UncaughtExceptionHandler exceptionHandler = getOrCreateHandler();
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
    }

    private static boolean saveError(ErrorEntity error) {
        return Database.save(error);
    }

    static void report(Throwable error) {
        ErrorEntity entity = buildErrorEntity(error);
        saveError(entity);
    }

    public static boolean isReportable(RetrofitError ex) {
        // A null error is refused, and so is any failure of the network kind, such as no
        // connectivity.
        return ex != null && ex.getKind() != Kind.NETWORK;
    }

    private static class ExceptionHandler implements UncaughtExceptionHandler {
        /**
         * This field is read when the handler object is built, which happens before install
         * replaces the default, so it holds the handler that was in place before.
         */
        private UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

        public ExceptionHandler() {
        }

        /**
         * The error is saved on a separate thread, and the previous handler, which may end the
         * process, is called once that save is done.
         */
        @Override
        public void uncaughtException(Thread thread, final Throwable ex) {
            Thread save = new Thread() {
                @Override
                public void run() {
                    CrashReporter.report(ex);
                }
            };
            save.start();
            try {
                save.join();
            } catch (InterruptedException e) {
            }
            // With no earlier default handler, the exception stops here once it has been stored.
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, ex);
            }

        }
    }
}
