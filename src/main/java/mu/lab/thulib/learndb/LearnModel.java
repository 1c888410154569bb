/*
 * Plain mutable data holders for courses and their tasks. Their public fields are set through
 * constructors and can be changed afterwards. Record carries the fields that notices and homework
 * share; BodyRecord adds a publisher, and DetailedRecord adds status, mark, reply and fileName.
 * Option's short constructor starts both counters at zero.
 */
package mu.lab.thulib.learndb;

import java.util.Date;

/**
 * The course-site helper's model: a course (Option), and its notices (BodyRecord) and homework
 * (DetailedRecord), both Records.
 */
public class LearnModel {

    /**
     * A course, with the counts of its unread notices and undone homework.
     */
    public static class Option {
        public String courseId;
        public String courseName;
        public boolean newVersion;
        public int unreadNotices;
        public int undoneHomeworks;

        public Option(String courseId, String courseName, boolean newVersion) {
            this(courseId, courseName, newVersion, 0, 0);
        }

        public Option(String courseId, String courseName, boolean newVersion, int unreadNotices, int undoneHomeworks) {
            this.courseId = courseId;
            this.courseName = courseName;
            this.newVersion = newVersion;
            this.unreadNotices = unreadNotices;
            this.undoneHomeworks = undoneHomeworks;
        }
    }

    /**
     * A task of a course.
     */
    public static abstract class Record {
        public String courseId;
        public long taskId;
        public String title;
        public String detail;
        /**
         * read and done are separate flags, so a task can be read but not done.
         */
        public boolean read;
        /**
         * Both dates hold whatever the caller passes, including null; nothing here checks their
         * order.
         */
        public Date startDate;
        public Date endDate;
        public boolean done;

        /**
         * Only subclasses create Records, because the class is abstract.
         */
        protected Record(String courseId, long taskId, String title, String detail, boolean read,
                         Date startDate, Date endDate, boolean done) {
            this.courseId = courseId;
            this.taskId = taskId;
            this.title = title;
            this.detail = detail;
            this.read = read;
            this.startDate = startDate;
            this.endDate = endDate;
            this.done = done;
        }
    }

    /**
     * A notice.
     */
    public static class BodyRecord extends Record {
        public String publisher;

        public BodyRecord(String courseId, long taskId, String title, String detail, boolean read,
                          Date startDate, Date endDate, boolean done, String publisher) {
            super(courseId, taskId, title, detail, read, startDate, endDate, done);
            this.publisher = publisher;
        }
    }

    /**
     * A homework; status is its ReplyStatus ordinal.
     */
    public static class DetailedRecord extends Record {
        /**
         * Stored as an int rather than the enum, so any value is accepted here; its meaning comes
         * from the ReplyStatus order.
         */
        public int status;
        public String mark;
        public String reply;
        public String fileName;

        /**
         * Passes the shared fields up to Record and keeps the four homework fields as given.
         */
        public DetailedRecord(String courseId, long taskId, String title, String detail, boolean read,
                              Date startDate, Date endDate, boolean done,
                              int status, String mark, String reply, String fileName) {
            super(courseId, taskId, title, detail, read, startDate, endDate, done);
            this.status = status;
            this.mark = mark;
            this.reply = reply;
            this.fileName = fileName;
        }
    }
}
