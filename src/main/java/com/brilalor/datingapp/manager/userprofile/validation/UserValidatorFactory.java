/*
 * Picks the validator for a profile check from two flags: Facebook login selects the Facebook pair
 * and otherwise the manual pair, while existingUser selects the update variant within each pair;
 * for example, (true, false) gives ManualUpdateValidator.
 */
package com.brilalor.datingapp.manager.userprofile.validation;

public class UserValidatorFactory {
        private UserValidatorFactory() {}

        public static UserValidator createValidator(boolean existingUser,
                                                    boolean facebookLogin) {
                return (facebookLogin ? (existingUser ? new FacebookUpdateValidator()
                        : new FacebookValidator())
                        : (existingUser ? new ManualUpdateValidator() : new ManualValidator()));
        }
}
