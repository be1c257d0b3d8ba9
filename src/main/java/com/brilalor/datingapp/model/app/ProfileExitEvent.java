/*
 * Declares no fields or methods, so an instance carries only its type.
 */
package com.brilalor.datingapp.model.app;

public class ProfileExitEvent {
}
