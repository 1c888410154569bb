package mu.lab.thulib.learndb;

import java.util.Date;

/**
 * The course-site helper's model: a course (Option), and its notices (BodyRecord) and homework
 * (DetailedRecord), both Records.
 */
public class LearnModel {

    /**
     * A course: name is its id, value its name, enabled its site version; start and end count its
     * unread notices and undone homework.
     */
    public static class Option {
        public String name;
        public String value;
        public boolean enabled;
        public int start;
        public int end;

        public Option(String name, String value, boolean enabled) {
            this(name, value, enabled, 0, 0);
        }

        public Option(String name, String value, boolean enabled, int start, int end) {
            this.name = name;
            this.value = value;
            this.enabled = enabled;
            this.start = start;
            this.end = end;
        }
    }

    /**
     * A task of a course: id is the course id, timestamp the task id, author the task's content,
     * important its read flag, archived its done flag.
     */
    public static abstract class Record {
        public String id;
        public long timestamp;
        public String title;
        public String author;
        public boolean important;
        public Date startDate;
        public Date endDate;
        public boolean archived;

        protected Record(String id, long timestamp, String title, String author, boolean important,
                         Date startDate, Date endDate, boolean archived) {
            this.id = id;
            this.timestamp = timestamp;
            this.title = title;
            this.author = author;
            this.important = important;
            this.startDate = startDate;
            this.endDate = endDate;
            this.archived = archived;
        }
    }

    /**
     * A notice; body is its publisher.
     */
    public static class BodyRecord extends Record {
        public String body;

        public BodyRecord(String id, long timestamp, String title, String author, boolean important,
                          Date startDate, Date endDate, boolean archived, String body) {
            super(id, timestamp, title, author, important, startDate, endDate, archived);
            this.body = body;
        }
    }

    /**
     * A homework; index is its ReplyStatus ordinal, subject its mark, owner the reply and detail the
     * attachment's name.
     */
    public static class DetailedRecord extends Record {
        public int index;
        public String subject;
        public String owner;
        public String detail;

        public DetailedRecord(String id, long timestamp, String title, String author, boolean important,
                              Date startDate, Date endDate, boolean archived,
                              int index, String subject, String owner, String detail) {
            super(id, timestamp, title, author, important, startDate, endDate, archived);
            this.index = index;
            this.subject = subject;
            this.owner = owner;
            this.detail = detail;
        }
    }
}
