/*
 * Pairs a ResponseStatus with a typed result; handleStatus checks a status against fixed code
 * limits.
 */
package iq.alkafeel.smartschools.student.model;

public class Response<T> {
    private ResponseStatus status;
    private T result;


    public Response(ResponseStatus status, T result) {
        this.status = status;
        this.result = result;
    }

    public ResponseStatus getStatus() {
        return status;
    }

    public T getResult() {
        return result;
    }


    public static boolean handleStatus(ResponseStatus status){
        // A negative status_code fails; otherwise both codes must be at most 3. For example,
        // status_code 2 with person_state 4 gives a max of 4 and fails. The status argument must
        // not be null.
        if (status.status_code<0) return false;
        return Math.max(status.status_code,status.person_state)<=3;
    }

}
