/*
 * Lists the mandatory ids for updating a manually registered user: the same eight ids as the
 * Facebook list without the token, built on first request and then reused by every validation
 * call.
 */
package com.brilalor.datingapp.manager.userprofile.validation;

import java.util.ArrayList;

class ManualUpdateValidator extends UserValidator {
        private ArrayList<String> mMandatoryProperties;

        @Override
        protected ArrayList<String> getMandatoryPropertyIds() {
                if (mMandatoryProperties == null) {
                        buildPropertyIdsList();
                }
                return mMandatoryProperties;
        }

        private void buildPropertyIdsList() {
                mMandatoryProperties = new ArrayList<>(9);
                // "name" comes first, so a null user is reported as missing "name".
                mMandatoryProperties.add("name");
                mMandatoryProperties.add("messenger_type_key");
                mMandatoryProperties.add("messenger_username");
                mMandatoryProperties.add("age");
                mMandatoryProperties.add("gender");
                mMandatoryProperties.add("sexual_orientation_key");
                mMandatoryProperties.add("location/country_code");
                mMandatoryProperties.add("location/area_code");
        }
}
