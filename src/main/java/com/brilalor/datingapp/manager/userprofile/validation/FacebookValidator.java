/*
 * Supplies the mandatory property ids for Facebook sign-up: nine fixed ids ending with the
 * Facebook token, plus any that a subclass adds through appendMandatoryIdsToList.
 */
package com.brilalor.datingapp.manager.userprofile.validation;

import java.util.ArrayList;
import java.util.List;

public class FacebookValidator extends UserValidator {
        private ArrayList<String> mMandatoryProperties;

        @Override
        protected final List<String> getMandatoryPropertyIds() {
                // Built once on first request and then reused; getMandatoryPropertyIds is final,
                // so subclasses can change the list only through the hook.
                if (mMandatoryProperties == null) {
                        buildPropertyIdsList();
                }
                return mMandatoryProperties;
        }

        private void buildPropertyIdsList() {
                mMandatoryProperties = new ArrayList<>(12);
                mMandatoryProperties.add("name");
                mMandatoryProperties.add("messenger_type_key");
                mMandatoryProperties.add("messenger_username");
                mMandatoryProperties.add("age");
                mMandatoryProperties.add("gender");
                mMandatoryProperties.add("sexual_orientation_key");
                mMandatoryProperties.add("location/country_code");
                mMandatoryProperties.add("location/area_code");
                mMandatoryProperties.add("facebook_token");
                // Called last, so added ids come after the fixed ones and the first entry, which
                // UserValidator reports for a null user, stays "name".
                appendMandatoryIdsToList(mMandatoryProperties);
        }

        protected void appendMandatoryIdsToList(ArrayList<String> mandatoryProperties) {
                // Nothing mandatory to add here
        }
}
