/*
 * Lists the mandatory ids for a new manual registration: eleven ids, built lazily and reused,
 * which add a first profile image, a question and its answer to the fields required on update.
 */
package com.brilalor.datingapp.manager.userprofile.validation;

import java.util.ArrayList;

class ManualValidator extends UserValidator {
        private ArrayList<String> mMandatoryProperties;

        @Override
        protected ArrayList<String> getMandatoryPropertyIds() {
                if (mMandatoryProperties == null) {
                        buildPropertyIdsList();
                }
                return mMandatoryProperties;
        }

        private void buildPropertyIdsList() {
                mMandatoryProperties = new ArrayList<>(11);
                // First entry, so UserValidator reports this id alone when validating a null user.
                mMandatoryProperties.add("profile_images_keys/0");
                mMandatoryProperties.add("name");
                mMandatoryProperties.add("messenger_type_key");
                mMandatoryProperties.add("messenger_username");
                mMandatoryProperties.add("age");
                mMandatoryProperties.add("gender");
                mMandatoryProperties.add("sexual_orientation_key");
                mMandatoryProperties.add("location/country_code");
                mMandatoryProperties.add("location/area_code");
                mMandatoryProperties.add("question_key");
                mMandatoryProperties.add("answer");
        }
}
