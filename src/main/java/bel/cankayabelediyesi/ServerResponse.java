/*
 * Pairs a status code with the response body text; the empty constructor leaves them at 0 and
 * null.
 */
package bel.cankayabelediyesi;

public class ServerResponse {
    public int statusCode;
    public String entity;

    public ServerResponse(int status,String message){
        entity = message;
        statusCode = status;
    }


    public ServerResponse(){

    }
}
