/*
 * Makes every Connector API method return at once, handing the inherited implementation to a
 * BackgroundExecutor task, and moves the inherited callback and dialog methods onto the main
 * thread through a Handler. Callers get an instance from getInstance_, whose constructor fills the
 * inherited prefs, date helper, connection and context fields before any method can be reached. A
 * UI caller passes an APICallback to an API method, and the superclass method then runs on a
 * worker thread. When that work reports through sendResponseToCallback or sendErrorToCallback on
 * this instance, the overrides here post the callback to the main looper. A Throwable escaping the
 * work goes to the default uncaught exception handler instead.
 */
package br.com.lansavel.conn;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import br.com.lansavel.model.ChatMessage;
import br.com.lansavel.model.Delivery;
import br.com.lansavel.model.PrefUser_;
import br.com.lansavel.model.ProjectDetails;
import br.com.lansavel.util.DateHelper_;

import java.util.Date;

import org.androidannotations.api.BackgroundExecutor;

// Posts callbacks and dialogs to the main thread and runs the API calls on background threads.
public final class Connector_ extends Connector {
    /**
     * Held only so init_ can build the inherited helpers from it; the same reference is also
     * copied into the inherited context field.
     */
    private Context context_;
    /**
     * Bound to the main looper rather than the creating thread's looper, so posted Runnables run
     * on the main thread even when this object is built off the UI thread. Field initializers run
     * before the constructor body, so the handler exists before init_.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    /**
     * Private, so getInstance_ is the only way in; storing context_ before init_ matters because
     * init_ reads it.
     */
    private Connector_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Builds a new object on every call with no caching, so two calls give two Handlers and two
     * RestConnection_ objects. Callers that need shared connection state must keep and reuse the
     * returned instance.
     */
    public static Connector_ getInstance_(Context context) {
        return new Connector_(context);
    }

    /**
     * Fills fields declared in Connector from context_. The inherited API methods run later on
     * worker threads, so these assignments must happen here in the constructor before any task is
     * queued.
     */
    private void init_() {
        prefs = new PrefUser_(context_);
        mDateHelper = DateHelper_.getInstance_(context_);
        connection = new RestConnection_(context_);
        context = context_;
    }

    /**
     * Posting queues the callback instead of running it inline, even when the caller is already on
     * the main thread. For example, a main-thread caller that invokes this and then logs will log
     * first and see the callback afterwards. Callbacks posted from one thread run in the order
     * they were posted.
     */
    public void sendResponseToCallback(final APICallback c, final Object response) {
        handler_.post(
            new Runnable() {
                @Override
                public void run() {
                    // Connector_.super is required inside the anonymous Runnable: a plain call to
                    // sendResponseToCallback would reach this override again and post another
                    // Runnable, without ever reaching the superclass logic.
                    Connector_.super.sendResponseToCallback(c, response);
                }
            }
        );
    }

    /**
     * Same main-thread hand-off as the response path. A response and an error posted from one
     * worker thread reach the callback in the order they were posted.
     */
    public void sendErrorToCallback(final APICallback c, final Object response) {
        handler_.post(
            new Runnable() {
                @Override
                public void run() {
                    Connector_.super.sendErrorToCallback(c, response);
                }
            }
        );
    }

    /**
     * Dialogs must be touched on the main thread, so a background task can call this and the
     * superclass method still runs on the UI thread, after whatever is already queued on the main
     * looper.
     */
    public void showDialogAguarde() {
        handler_.post(
            new Runnable() {
                @Override
                public void run() {
                    Connector_.super.showDialogAguarde();
                }
            }
        );
    }

    /**
     * The annotation only silences a lint check about date formatting and has no effect at run
     * time.
     */
    @SuppressLint({
        "SimpleDateFormat"
    })
    public void setProjectDates(final long projectId, final String startDate, final String endDate, final APICallback c) {
        // Returns to the caller before any network work starts; the only way to observe the
        // outcome is through c. A delay of 0 is passed to the task.
        BackgroundExecutor.execute(
            new BackgroundExecutor.Task("", 0, "") {
                @Override
                public void execute() {
                    try {
                        Connector_.super.setProjectDates(projectId, startDate, endDate, c);
                    } catch (Throwable e) {
                        // A failure inside the superclass call is handed to the default uncaught
                        // exception handler on the worker thread. This wrapper does not invoke c
                        // for it, so a caller waiting on c gets no error callback from here.
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    }
                }
            }
        );
    }

    /**
     * The members array is captured by reference, so changes the caller makes to it after this
     * returns can be seen by the background task.
     */
    public void editProject(final long project_id, final String pitch, final String[] members, final String pmEmail, final APICallback c) {
        BackgroundExecutor.execute(
            new BackgroundExecutor.Task("", 0, "") {
                @Override
                public void execute() {
                    try {
                        Connector_.super.editProject(project_id, pitch, members, pmEmail, c);
                    } catch (Throwable e) {
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    }
                }
            }
        );
    }

    /**
     * Passes the ChatMessage object itself, not a copy, so the worker thread reads whatever state
     * it holds when the task runs.
     */
    public void unlikeMessage(final ChatMessage chatMessage, final APICallback c) {
        BackgroundExecutor.execute(
            new BackgroundExecutor.Task("", 0, "") {
                @Override
                public void execute() {
                    try {
                        Connector_.super.unlikeMessage(chatMessage, c);
                    } catch (Throwable e) {
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    }
                }
            }
        );
    }

    /**
     * The postIt flag and messageId are primitives, so their values are fixed at the moment of the
     * call.
     */
    public void markMessageAsPostIt(final long messageId, final boolean postIt, final APICallback c) {
        BackgroundExecutor.execute(
            new BackgroundExecutor.Task("", 0, "") {
                @Override
                public void execute() {
                    try {
                        Connector_.super.markMessageAsPostIt(messageId, postIt, c);
                    } catch (Throwable e) {
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    }
                }
            }
        );
    }

    /**
     * Like every wrapper here, the unread total reaches the caller only through c, never as a
     * return value.
     */
    public void getTotalUnreadByProject(final ProjectDetails project, final APICallback c) {
        BackgroundExecutor.execute(
            new BackgroundExecutor.Task("", 0, "") {
                @Override
                public void execute() {
                    try {
                        Connector_.super.getTotalUnreadByProject(project, c);
                    } catch (Throwable e) {
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    }
                }
            }
        );
    }

    /**
     * Runs the login request on a worker thread; the caller's UI stays responsive and must react
     * in c.
     */
    public void login(final String user, final String email, final APICallback c) {
        BackgroundExecutor.execute(
            new BackgroundExecutor.Task("", 0, "") {
                @Override
                public void execute() {
                    try {
                        Connector_.super.login(user, email, c);
                    } catch (Throwable e) {
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    }
                }
            }
        );
    }

    /**
     * All three credentials are passed through unchanged to the superclass method on the worker
     * thread.
     */
    public void validateFacebookLogin(final String id, final String email, final String token, final APICallback c) {
        BackgroundExecutor.execute(
            new BackgroundExecutor.Task("", 0, "") {
                @Override
                public void execute() {
                    try {
                        Connector_.super.validateFacebookLogin(id, email, token, c);
                    } catch (Throwable e) {
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    }
                }
            }
        );
    }

    /**
     * Takes the same Delivery argument as updateDelivery but forwards to a different superclass
     * method.
     */
    public void updateDeliveryTimeline(final Delivery d, final APICallback c) {
        BackgroundExecutor.execute(
            new BackgroundExecutor.Task("", 0, "") {
                @Override
                public void execute() {
                    try {
                        Connector_.super.updateDeliveryTimeline(d, c);
                    } catch (Throwable e) {
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    }
                }
            }
        );
    }

    /**
     * Nothing in this wrapper orders this task against other queued tasks, so callers needing an
     * order must chain calls from their callbacks.
     */
    public void quitProject(final long project_id, final APICallback c) {
        BackgroundExecutor.execute(
            new BackgroundExecutor.Task("", 0, "") {
                @Override
                public void execute() {
                    try {
                        Connector_.super.quitProject(project_id, c);
                    } catch (Throwable e) {
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    }
                }
            }
        );
    }

    /**
     * Mirrors unlikeMessage; the two tasks are queued independently, so calling both quickly gives
     * no ordering guarantee from this class.
     */
    public void likeMessage(final ChatMessage chatMessage, final APICallback c) {
        BackgroundExecutor.execute(
            new BackgroundExecutor.Task("", 0, "") {
                @Override
                public void execute() {
                    try {
                        Connector_.super.likeMessage(chatMessage, c);
                    } catch (Throwable e) {
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    }
                }
            }
        );
    }

    /**
     * Results come back through c, posted to the main thread if the superclass reports through
     * sendResponseToCallback.
     */
    public void getDeliveriesByProject(final long project_id, final APICallback c) {
        BackgroundExecutor.execute(
            new BackgroundExecutor.Task("", 0, "") {
                @Override
                public void execute() {
                    try {
                        Connector_.super.getDeliveriesByProject(project_id, c);
                    } catch (Throwable e) {
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    }
                }
            }
        );
    }

    /**
     * The text and hashCode strings are forwarded as given; no checking happens before the task is
     * queued.
     */
    public void sendMessage(final long componentId, final String text, final String hashCode, final APICallback c) {
        BackgroundExecutor.execute(
            new BackgroundExecutor.Task("", 0, "") {
                @Override
                public void execute() {
                    try {
                        Connector_.super.sendMessage(componentId, text, hashCode, c);
                    } catch (Throwable e) {
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    }
                }
            }
        );
    }

    /**
     * Like editProject, members is shared by reference with the worker thread until the task
     * finishes.
     */
    public void createNewProject(final String pitch, final String[] members, final String pmEmail, final APICallback c) {
        BackgroundExecutor.execute(
            new BackgroundExecutor.Task("", 0, "") {
                @Override
                public void execute() {
                    try {
                        Connector_.super.createNewProject(pitch, members, pmEmail, c);
                    } catch (Throwable e) {
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    }
                }
            }
        );
    }

    /**
     * Lint-only annotation, as on setProjectDates.
     */
    @SuppressLint({
        "SimpleDateFormat"
    })
    public void listMessages(final long componentId, final Date fromDate, final APICallback c) {
        BackgroundExecutor.execute(
            new BackgroundExecutor.Task("", 0, "") {
                @Override
                public void execute() {
                    try {
                        Connector_.super.listMessages(componentId, fromDate, c);
                    } catch (Throwable e) {
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    }
                }
            }
        );
    }

    /**
     * Forwards the email and code unchanged to the superclass validation on a worker thread.
     */
    public void validateLogin(final String email, final String code, final APICallback c) {
        BackgroundExecutor.execute(
            new BackgroundExecutor.Task("", 0, "") {
                @Override
                public void execute() {
                    try {
                        Connector_.super.validateLogin(email, code, c);
                    } catch (Throwable e) {
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    }
                }
            }
        );
    }

    /**
     * user_id is copied at call time, so later changes to the caller's variable do not affect this
     * request.
     */
    public void getProjectsByUser(final long user_id, final APICallback c) {
        BackgroundExecutor.execute(
            new BackgroundExecutor.Task("", 0, "") {
                @Override
                public void execute() {
                    try {
                        Connector_.super.getProjectsByUser(user_id, c);
                    } catch (Throwable e) {
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    }
                }
            }
        );
    }

    /**
     * The finalize flag is forwarded as given, and the superclass method receives both true and
     * false.
     */
    public void finalizeProject(final long project_id, final boolean finalize, final APICallback c) {
        BackgroundExecutor.execute(
            new BackgroundExecutor.Task("", 0, "") {
                @Override
                public void execute() {
                    try {
                        Connector_.super.finalizeProject(project_id, finalize, c);
                    } catch (Throwable e) {
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    }
                }
            }
        );
    }

    /**
     * Deletion runs asynchronously, so UI that removes the message at once cannot assume it has
     * already gone from the server.
     */
    public void deleteMessage(final long messageId, final APICallback c) {
        BackgroundExecutor.execute(
            new BackgroundExecutor.Task("", 0, "") {
                @Override
                public void execute() {
                    try {
                        Connector_.super.deleteMessage(messageId, c);
                    } catch (Throwable e) {
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    }
                }
            }
        );
    }

    /**
     * Forwards the Delivery object itself to the worker thread, so its fields are read when the
     * task runs, not when this method is called.
     */
    public void updateDelivery(final Delivery d, final APICallback c) {
        BackgroundExecutor.execute(
            new BackgroundExecutor.Task("", 0, "") {
                @Override
                public void execute() {
                    try {
                        Connector_.super.updateDelivery(d, c);
                    } catch (Throwable e) {
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    }
                }
            }
        );
    }
}
