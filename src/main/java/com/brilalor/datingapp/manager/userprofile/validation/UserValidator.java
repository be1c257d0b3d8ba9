/*
 * Checks a profile against the mandatory ids a subclass supplies and returns the ids that have no
 * value; an empty list means the profile passes. Both overloads write into one list owned by the
 * instance and clear it at the start, so a returned list changes on the next call and a caller
 * keeping a result must copy it before validating again.
 */
package com.brilalor.datingapp.manager.userprofile.validation;

import com.brilalor.datingapp.model.UserProfile;

import java.util.ArrayList;
import java.util.List;

public abstract class UserValidator {
        private ArrayList<String> mInvalidProperties = new ArrayList<>(5);

        protected abstract List<String> getMandatoryPropertyIds();

        public List<String> isValid(UserProfile user) {
                mInvalidProperties.clear();

                if (user == null) {
                        // A null profile yields only the first mandatory id rather than all of
                        // them, which requires the id list to be non-empty.
                        mInvalidProperties.add(getMandatoryPropertyIds().get(0));
                } else {
                        List<String> mandatoryProperties = getMandatoryPropertyIds();
                        for (String propertyId : mandatoryProperties) {
                                if (!user.hasValueFor(propertyId)) {
                                        mInvalidProperties.add(propertyId);
                                }
                        }
                }

                return mInvalidProperties;
        }

        public List<String> isValid(UserProfile user1, UserProfile user2) {
                // If one of the users is NULL, try the other
                if (user1 == null) {
                        // The swap lets a single non-null profile in either argument be checked
                        // alone.
                        user1 = user2;
                        user2 = null;
                }

                mInvalidProperties.clear();

                if (user1 == null) {
                        mInvalidProperties.add(getMandatoryPropertyIds().get(0));
                } else {
                        List<String> mandatoryProperties = getMandatoryPropertyIds();
                        for (String propertyId : mandatoryProperties) {
                                // An id counts as missing only when neither profile has it; for
                                // example, name present only in user2 and age in neither gives
                                // ["age"].
                                if (!user1.hasValueFor(propertyId) &&
                                        (user2 == null || !user2.hasValueFor(propertyId))) {
                                        mInvalidProperties.add(propertyId);
                                }
                        }
                }

                return mInvalidProperties;
        }
}
