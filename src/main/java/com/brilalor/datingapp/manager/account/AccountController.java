/*
 * Empty marker type that an Activity or Fragment implements to host an account provider.
 */
package com.brilalor.datingapp.manager.account;

public interface AccountController {
    
}
