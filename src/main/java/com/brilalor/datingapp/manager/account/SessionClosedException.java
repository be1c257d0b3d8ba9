/*
 * Unchecked error sent to observers when no Facebook session is open.
 */
package com.brilalor.datingapp.manager.account;

public class SessionClosedException extends RuntimeException {
    
}
