/*
 * Describes how the background service should run one task: its deadline, start delay, queue
 * position, origin, internal priority and automation level. Factory methods build configurations
 * for user requests, system broadcasts and timers. deriveInternal makes follow-up tasks whose
 * priority drops with each generation. Because the object travels as a Parcelable, writeToParcel
 * and the CREATOR must handle the fields in the same order.
 */
package mu.lab.tunet.backend;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * This class serves as the configuration for one task to be executed by background service.
 * <p>
 * Operations in different dimensions are supported:
 * <ul>
 *     <li>Deadline</li>
 *     <li>Execution Time</li>
 *     <li>Order</li>
 *     <li>Source and internal level</li>
 *     <li>Operation requirement level</li>
 * </ul>
 * </p>
 */
public class TaskConfiguration implements Parcelable
{
    /**
     * -1 means no serial; only createUserRequest draws a real one from requestSerial.
     */
    long taskSerial;
    DeadlineType deadlineType;
    /**
     * Its meaning depends on deadlineType: an absolute System.nanoTime value, an interval from
     * now, or ignored for NoDeadline.
     */
    long deadlineNanos;
    long delayMillis;
    TaskOrder order;
    RequestSource requestSrc;
    InternalPriority internalPriority;
    OperationAutoLevel opAutoLevel;

    public boolean hasSerial() { return taskSerial != -1; }
    public long getSerial() { return taskSerial; }
    /**
     * A RelativeInterval deadline is measured from the moment of the call, so two calls return
     * different values. NoDeadline falls back to now plus 50 seconds.
     */
    public long getAbsoluteDeadlineNanos()
    {
        long absoluteDeadline;
        switch (deadlineType)
        {
        case AbsoluteTime: absoluteDeadline = deadlineNanos; break;
        case RelativeInterval: absoluteDeadline = System.nanoTime() + deadlineNanos; break;
        default: absoluteDeadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(50); break;
        }
        return absoluteDeadline;
    }
    public long getDelayMillis() { return delayMillis; }
    public TaskOrder getOrder() { return order; }
    public RequestSource getRequestSource() { return requestSrc; }
    public InternalPriority getInternalPriority() { return internalPriority; }
    public OperationAutoLevel getOpAutoLevel() { return opAutoLevel; }

    /**
     * Shared by all instances. getAndIncrement hands out 0, 1, 2 and so on atomically, so no two
     * user requests in a process get the same serial.
     */
    private static final AtomicLong requestSerial = new AtomicLong();

    TaskConfiguration(boolean assignSerial,
                             long deadlineNanos, DeadlineType deadlineType, long delayMillis,
                             TaskOrder order,
                             RequestSource requestSrc, OperationAutoLevel opAutoLevel, InternalPriority internalPriority)
    {
        if (assignSerial)
            taskSerial = requestSerial.getAndIncrement();
        else
            taskSerial = -1;
        this.deadlineType = deadlineType;
        this.deadlineNanos = deadlineNanos;
        this.delayMillis = delayMillis;
        this.order = order;
        this.requestSrc = requestSrc;
        this.opAutoLevel = opAutoLevel;
        this.internalPriority = internalPriority;
    }

    /**
     * Turns the relative deadline into an absolute one at creation. With deadlineNanos of 10
     * seconds, the stored deadline is the current nanoTime plus 10,000,000,000, and it no longer
     * moves. User requests jump the queue with PutAtFront.
     */
    public static TaskConfiguration createUserRequest(long deadlineNanos)
    {
        return new TaskConfiguration(true, System.nanoTime() + deadlineNanos,
                                     DeadlineType.AbsoluteTime, 0,
                                     TaskOrder.PutAtFront, RequestSource.User, OperationAutoLevel.UserInitiated,
                                     InternalPriority.High);
    }

    /**
     * No serial is assigned. The -1 deadline is never read, because the type is NoDeadline.
     */
    public static TaskConfiguration createSystemEventRequest()
    {
        return new TaskConfiguration(false, -1, DeadlineType.NoDeadline, 0,
                                     TaskOrder.WaitAtEnd, RequestSource.SystemEvent, OperationAutoLevel.FullyAuto,
                                     InternalPriority.High);
    }

    /**
     * Follow-up tasks queue at the end and carry no serial. A task from outside (user, system
     * event or timer) yields a High internal task, and an internal task steps down High, Medium,
     * Low, then Died, where it stays. Example: deriving four times in a chain from a user request
     * gives High, Medium, Low, then Died.
     */
    public static TaskConfiguration deriveInternal(TaskConfiguration original, long deadlineNanos,
                                                   DeadlineType deadlineType, long delayMillis,
                                                   OperationAutoLevel opAutoLevel)
    {
        RequestSource argSrc = original.getRequestSource();
        InternalPriority argPriority = original.getInternalPriority();

        RequestSource thisSrc;
        InternalPriority thisPriority;
        switch (argSrc)
        {
        case SystemEvent:
        case User:
        case Timer:
            thisSrc = RequestSource.Internal;
            thisPriority = InternalPriority.High;
            break;
        case Internal:
            thisSrc = RequestSource.Internal;
            switch (argPriority)
            {
            case Low:
            case Died:
                thisPriority = InternalPriority.Died;
                break;
            case High:
                thisPriority = InternalPriority.Medium;
                break;
            case Medium:
                thisPriority = InternalPriority.Low;
                break;
            default:
                thisPriority = InternalPriority.Low;
                break;
            }
            break;
        default:
            thisSrc = RequestSource.Internal;
            thisPriority = InternalPriority.Low;
            break;
        }

        return new TaskConfiguration(false, deadlineNanos, deadlineType, delayMillis,
                                     TaskOrder.WaitAtEnd, thisSrc, opAutoLevel, thisPriority);
    }

    public static TaskConfiguration deriveInternalDefault(TaskConfiguration original, long deadlineNanos,
                                                          DeadlineType deadlineType)
    {
        return deriveInternal(original, deadlineNanos, deadlineType, 0, OperationAutoLevel.FullyAuto);
    }

    /**
     * Timer tasks start at High priority but carry no serial. The caller chooses the deadline type
     * and the delay.
     */
    public static TaskConfiguration createTimerRequest(long deadlineNanos, DeadlineType deadlineType, long delayMillis)
    {
        return new TaskConfiguration(false, deadlineNanos, deadlineType, delayMillis,
                                     TaskOrder.WaitAtEnd, RequestSource.Timer, OperationAutoLevel.FullyAuto,
                                     InternalPriority.High);
    }

    public static final Parcelable.Creator<TaskConfiguration> CREATOR =
        new Parcelable.Creator<TaskConfiguration>() {
        public TaskConfiguration createFromParcel(Parcel p) { return readFromParcel(p); }
        public TaskConfiguration[] newArray(int size) { return createArray(size); }

        // Reads the fields in exactly the order writeToParcel writes them. Enums travel as
        // ordinals, so reordering or inserting constants changes what a parcelled task means.
        public TaskConfiguration readFromParcel(Parcel parcel)
        {
            TaskConfiguration task = new TaskConfiguration();
            task.taskSerial = parcel.readLong();
            task.deadlineType = DeadlineType.values()[parcel.readInt()];
            task.deadlineNanos = parcel.readLong();
            task.delayMillis = parcel.readLong();
            task.order = TaskOrder.values()[parcel.readInt()];
            task.requestSrc = RequestSource.values()[parcel.readInt()];
            task.internalPriority = InternalPriority.values()[parcel.readInt()];
            task.opAutoLevel = OperationAutoLevel.values()[parcel.readInt()];
            return task;
        }

        public TaskConfiguration[] createArray(int size)
        {
            return new TaskConfiguration[size];
        }
    };

    /**
     * Leaves every field at its default value; the parcel reader then fills each one.
     */
    TaskConfiguration() {}

    /**
     * 0 declares that the parcel holds no file descriptors.
     */
    public int describeContents()
    {
        return 0;
    }

    /**
     * Each enum field has to be set before parcelling, since ordinal() is called on all four.
     */
    public void writeToParcel(Parcel p, int flags)
    {
        p.writeLong(taskSerial);
        p.writeInt(deadlineType.ordinal());
        p.writeLong(deadlineNanos);
        p.writeLong(delayMillis);
        p.writeInt(order.ordinal());
        p.writeInt(requestSrc.ordinal());
        p.writeInt(internalPriority.ordinal());
        p.writeInt(opAutoLevel.ordinal());
    }

    public enum DeadlineType
    {
        AbsoluteTime,
        RelativeInterval,
        NoDeadline
    }

    /**
     * This enumerate indicates the importance of a specific connection-related task internally.
     */
    enum InternalPriority
    {
        High,
        Medium,
        Low,
        /**
         * The end of deriveInternal's decay; a Died task's follow-ups stay Died.
         */
        Died
    }

    /**
     * Whether a task was initiated by the user, retried for the user, or runs fully automatically.
     */
    enum OperationAutoLevel
    {
        UserInitiated,
        RetryForUser,
        FullyAuto
    }

    /**
     * Indicating the source of a task of some request.
     */
    public enum RequestSource
    {
        User,
        SystemEvent,
        Internal,
        Timer
    }

    /**
     * Task's operation order.
     */
    public enum TaskOrder
    {
        /**
         * Only createUserRequest uses PutAtFront; the other factories here use WaitAtEnd.
         */
        PutAtFront,
        WaitAtEnd
    }
}
