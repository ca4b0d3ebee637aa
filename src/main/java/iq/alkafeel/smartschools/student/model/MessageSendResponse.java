package iq.alkafeel.smartschools.student.model;

/**
 * Reply of student/messages/send; the message is the stored sent message, null when the status was
 * refused.
 */
public class MessageSendResponse extends Response<Message> {

    public MessageSendResponse(ResponseStatus status, Message message) {
        super(status, message);
    }

    /**
     * Returns the same object as getResult, under a name fitting this reply.
     */
    public Message getMessage() {
        return getResult();
    }
}
