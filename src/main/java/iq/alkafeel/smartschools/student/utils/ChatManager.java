/*
 * A send method for chat messages whose body is empty, so calling it has no effect.
 */
package iq.alkafeel.smartschools.student.utils;

import iq.alkafeel.smartschools.student.model.Message;

public class ChatManager {

    public void send(Message message) {
    }

}
