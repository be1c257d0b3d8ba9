/*
 * Validates an existing Facebook user with exactly the nine ids FacebookValidator builds, adding
 * none of its own.
 */
package com.brilalor.datingapp.manager.userprofile.validation;

import java.util.ArrayList;

class FacebookUpdateValidator extends FacebookValidator {
        @Override
        protected void appendMandatoryIdsToList(ArrayList<String> mandatoryProperties) {
                // Nothing specific to add
        }
}
