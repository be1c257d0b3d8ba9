/*
 * Base for screens that show and edit a user profile. setupView and setupMultiPropertiesView fill
 * mViewBindings and attach this instance, or a subclass listener, to ItemViews. User edits arrive
 * through the ValueChangedListener callbacks and bus events bring requested or saved values; all
 * of these are written into the profile from getUserForUpdate() via updateUserProperty before the
 * subclass hears of them through onUserPropertyUpdated. Validation results come back as property
 * ids, which markViewsAsInvalid turns into a list of item titles for onInvalidViewsFound.
 */
package com.brilalor.datingapp.manager.userprofile.viewcontroller;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilalor.datingapp.manager.userprofile.ProfileManager;
import com.brilalor.datingapp.manager.userprofile.event.UserUpdateEvent;
import com.brilalor.datingapp.manager.userprofile.event.UserUpdateRequestEvent;
import com.brilalor.datingapp.model.UserProfile;
import com.brilalor.datingapp.ui.navigation.NavigationController;
import com.brilalor.datingapp.ui.view.profile.ItemView;
import com.brilalor.datingapp.utils.App;
import com.brilalor.datingapp.utils.Logger;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

/**
 * Binds views to profile property ids and writes edits into getUserForUpdate(). It receives bus
 * events only between attachToProfileManager and onDetachView (or onDestroy).
 */
public abstract class ProfileViewController implements ItemView.ValueChangedListener {
        private static final String TAG = Logger.makeLogTag(ProfileViewController.class);
        private static final boolean DEBUG = false;
        /**
         * Joins property ids into one binding key and also joins their values for display; a value
         * that itself contains ';' splits into extra parts when read back.
         */
        private static final String MULTI_PROPERTY_SEPARATOR = ";";

        /**
         * <p>Used as abstraction to access certain resources that must be provided by the contents
         * Activity.</p>
         */
        public interface Controls {
                Fragment getFragment();

                FragmentActivity getActivity();

                NavigationController getNavigationController();

                void requestImageUpload(String requestId);
        }

        /**
         * Both are set by attachToProfileManager and stay null before it, so getString and
         * getColor work only after attachment.
         */
        protected ProfileManager mProfileManager;
        protected Controls mControls;
        /**
         * Maps a property id, or a joined key for multi-property views, to its view, and a second
         * bind of the same id replaces the first. A non-empty map means views are bound, which
         * hasAttachedView and onDestroy rely on.
         */
        protected HashMap<String, View> mViewBindings = new HashMap<>(25);
        /**
         * Remembers the original id array for each joined key so getItemViewPropertiesForKey can
         * return it without splitting; onDetachView does not clear it.
         */
        private SimpleArrayMap<String, String[]> mPropertiesForKeys = new SimpleArrayMap<>(2);

        public abstract View createView(LayoutInflater inflater, ViewGroup parent,
                                        Bundle savedInstanceState);

        /**
         * May return null, in which case updateUserProperty reports failure and nothing is
         * written.
         */
        protected abstract UserProfile getUserForUpdate();

        protected abstract UserProfile getDisplayedUser();

        protected abstract void detachView();

        /**
         * byUserRequest is true for listener edits and for the failed UserUpdateEvent path, and
         * false for UserUpdateRequestEvent; viewUpdated tells whether this class already changed
         * the view.
         */
        protected abstract void onUserPropertyUpdated(String propertyId, boolean byUserRequest,
                                                      boolean viewUpdated);

        protected abstract void saveState(Bundle state);

        /*
                From ItemView.ValueChangedListener
         */

        @Override
        public final void onTextValueChanged(ItemView item, String propertyId, String value) {
                // The "any" option clears the property
                if (":any_selected".equals(value)) {
                        // Inserting null removes the value rather than storing the sentinel text.
                        value = null;
                }
                updateUserProperty(propertyId, value);

                // Reported as a user request, with the view already showing the new value.
                onUserPropertyUpdated(propertyId, true, true);
        }

        @Override
        public final void onMultiChoiceValueChanged(ItemView item, String propertyId, String[] values) {
                // The "any" option clears the property
                if (values != null && values.length == 1 && ":any_selected".equals(values[0])) {
                        // Only a one-element array holding the sentinel counts; the sentinel among
                        // other choices is stored as is.
                        values = null;
                }
                updateUserProperty(propertyId, values);

                onUserPropertyUpdated(propertyId, true, true);
        }

        /*
                Helper Methods
         */

        protected final boolean updateUserProperty(String propertyId, Object value) {
                UserProfile user = getUserForUpdate();

                boolean updateOK;
                if (user != null) {
                        // value may be null here, which is how the "any" choices clear a property.
                        user.insert(propertyId, value);
                        updateOK = true;
                } else {
                        updateOK = false;
                }

                return updateOK;
        }

        protected final void addViewToBindingsTable(View v, String propId) {
                mViewBindings.put(propId, v);
        }

        /*
                Bind Using Local Storage Notifications
         */

        public final void onEventMainThread(UserUpdateRequestEvent event) {
                // Null and empty values are ignored, so this event can never clear a property.
                if (TextUtils.isEmpty(event.value)) {
                        return;
                }

                boolean updateOK = updateUserProperty(event.propertyId, event.value);
                if (updateOK) {
                        // Looked up by the single id, so a multi-property view bound under a
                        // joined key is not updated and viewUpdated stays false.
                        View v = mViewBindings.get(event.propertyId);
                        boolean viewUpdated = false;
                        // ItemView is tested before TextView, so a view matching both goes through
                        // setContentText.
                        if (v instanceof ItemView) {
                                viewUpdated = true;
                                ((ItemView) v).setContentText(event.value);
                        } else if (v instanceof TextView) {
                                viewUpdated = true;
                                ((TextView) v).setText(event.value);
                        }

                        onUserPropertyUpdated(event.propertyId, false, viewUpdated);
                }
        }

        public final void onEventMainThread(UserUpdateEvent event) {
                if (event.propertyId != null) {
                        // Copies the saved value into the update profile. On success the subclass
                        // is not called; only a null update profile triggers
                        // onUserPropertyUpdated, with viewUpdated false. Events with no property
                        // id are ignored.
                        Object value = event.user.get(event.propertyId);
                        boolean updateOK = updateUserProperty(event.propertyId, value);
                        if (!updateOK) {
                                // In case of failed update, let the sub-class update the view
                                onUserPropertyUpdated(event.propertyId, true, false);
                        }
                }
        }

        /*
                LifeCycle Related Operations
         */

        /**
         * <p>Stores the incoming {@link ProfileManager} and controls, and registers this instance
         * on the event bus in order to respond to changes to user properties.</p>
         *
         * @param profileManager The manager used to manipulate the user data.
         */
        public final void attachToProfileManager(ProfileManager profileManager,
                                                 Controls controls) {
                mProfileManager = profileManager;
                mControls = controls;
                // Balanced by the unregister in onDetachView, or in onDestroy when no view was
                // bound. Attach again only after detaching.
                EventBus.getDefault().register(this);

                onAttachedToProfileManager();
        }

        /**
         * Hook run at the end of attachToProfileManager, with mProfileManager and mControls
         * already set.
         */
        protected void onAttachedToProfileManager() {
                // Empty so subclasses can override it
        }

        public final void onSaveState(Bundle state) {
                saveState(state);
        }

        public final void onDetachView() {
                // Clearing first makes hasAttachedView false, so a later onDestroy neither
                // detaches again nor unregisters twice.
                mViewBindings.clear();
                EventBus.getDefault().unregister(this);
                detachView();
        }

        public final void onDestroy() {
                // Detaches only while views are bound, so calling onDestroy after onDetachView
                // does nothing. Attached with no view bound, only the bus registration is undone.
                if (!mViewBindings.isEmpty()) {
                        onDetachView();
                } else if (EventBus.getDefault().isRegistered(this)) {
                        EventBus.getDefault().unregister(this);
                }
        }

        /*
                Binds View for Purpose
         */

        protected final void setupView(final View view, final String propertyId,
                                       final boolean hideIfNoValueSet,
                                       boolean setValueFromProperty) {
                addViewToBindingsTable(view, propertyId);
                // getDisplayedUser() must be non-null whenever setValueFromProperty is true.
                Object val = setValueFromProperty ? getDisplayedUser().get(propertyId) : null;

                // When the property is not read, the value counts as present, so the view is never
                // hidden.
                boolean valueExists = !setValueFromProperty || !isPropertyValueInvalid(val);

                if (!valueExists && hideIfNoValueSet) {
                        // A hidden view stays in mViewBindings but gets no listener and no value,
                        // so markViewsAsInvalid can still name it, yet it reports no edits.
                        view.setVisibility(View.GONE);
                } else {
                        if (hideIfNoValueSet) {
                                // Visibility is touched only when hiding is allowed, so a view
                                // hidden by an earlier bind becomes visible once a value exists.
                                view.setVisibility(View.VISIBLE);
                        }

                        // Every shown ItemView reports edits to this instance, whether or not its
                        // value came from the profile.
                        if (view instanceof ItemView) {
                                ((ItemView) view).setPropertyValueListener(propertyId, this);
                                if (setValueFromProperty) {
                                        ((ItemView) view).setValue(val);
                                }
                        } else if (setValueFromProperty) {
                                if (view instanceof TextView) {
                                        ((TextView) view).setText(val == null ? "" : String.valueOf(val));
                                } else if (view instanceof ImageView) {
                                        Picasso.with(App.getInstance()).load(String.valueOf(val)).into((ImageView) view);
                                }
                        }
                }
        }

        protected void setupMultiPropertiesView(final ItemView view,
                                                final boolean hideIfNoValueSet,
                                                boolean setValueFromProperty,
                                                final String... properties) {
                // Parameter 'properties' should contain at least one property!
                final String propertiesId = createItemViewKeyForProperties(properties);
                // Bound under the joined key, so single-id lookups in the event handlers and in
                // markViewsAsInvalid find it only when the id given equals that key.
                addViewToBindingsTable(view, propertiesId);

                boolean propertyTaken = false;

                if (setValueFromProperty) {
                        UserProfile user = getDisplayedUser();

                        String val = "";
                        // Example: ages 18 and 30.0 give "18;30"; with the first unset and the
                        // second 30 the result is just "30", since a separator is added only after
                        // some text.
                        val = appendPropertyValue(user, properties[0], val);

                        for (int i = 1; i < properties.length; ++i) {
                                val = appendPropertyValue(user, properties[i], val);
                        }

                        view.setValue(val);

                        // Empty when every property is unset or yields empty text.
                        propertyTaken = !TextUtils.isEmpty(val);
                }

                // Unlike setupView, this never sets VISIBLE, and the listener is attached even
                // when the view is hidden.
                if (!propertyTaken && hideIfNoValueSet) {
                        view.setVisibility(View.GONE);
                }

                // Receives null unless a subclass overrides getMultiPropertyValueChangeListener.
                view.setPropertyValueListener(propertiesId, getMultiPropertyValueChangeListener());
        }

        protected ItemView.ValueChangedListener getMultiPropertyValueChangeListener() {
                // Subclasses may choose to implement a change listener for multi-property ItemView
                return null;
        }

        private String appendPropertyValue(UserProfile fromUser, String property, String value) {
                Object propObject = fromUser.get(property);

                // There is no separator before the first text, but an unset property after a set
                // one still leaves a trailing separator; for example, 18 followed by an unset
                // property gives "18;".
                if (!TextUtils.isEmpty(value))
                        value += MULTI_PROPERTY_SEPARATOR;

                if (propObject instanceof Number) {
                        // Numbers are truncated, so 30.7 is shown as 30.
                        value += ((Number)propObject).intValue();
                } else if (propObject != null) {
                        // An unset property adds nothing, so a view with none set stays empty.
                        value += propObject;
                }
                return value;
        }

        protected String createItemViewKeyForProperties(final String... properties) {
                // properties must hold at least one id, or this index throws; "age_min" and
                // "age_max" give "age_min;age_max".
                String propertiesAsKey = properties[0];
                for (int i = 1; i < properties.length; ++i) {
                        propertiesAsKey += MULTI_PROPERTY_SEPARATOR + properties[i];
                }

                // Repeated calls with the same ids overwrite the entry with the newer array.
                mPropertiesForKeys.put(propertiesAsKey, properties);

                return propertiesAsKey;
        }

        protected String[] getItemViewPropertiesForKey(String key) {
                String[] properties = mPropertiesForKeys.get(key);
                if (properties == null) {
                        // Just in case this instance has been cleared while view stands
                        properties = key.split(MULTI_PROPERTY_SEPARATOR);
                }

                return properties;
        }

        protected String[] getItemViewValuesFromMultiPropertyValue(String value) {
                // String.split drops trailing empty strings, so "18;" gives one element, while ""
                // or null gives none.
                return TextUtils.isEmpty(value) ? new String[0] : value.split(MULTI_PROPERTY_SEPARATOR);
        }

        protected void copyVisibility(View from, View to) {
                to.setVisibility(from.getVisibility());
        }

        protected String getString(final int stringId) {
                // Needs the Controls supplied by attachToProfileManager.
                return mControls.getActivity().getString(stringId);
        }

        protected int getColor(final int colorId) {
                return mControls.getActivity().getResources().getColor(colorId);
        }

        /*
                Validation Methods
         */

        protected final boolean isPropertyValueInvalid(Object val) {
                // Only null, empty strings and empty lists count as unset; zero numbers, false and
                // other objects count as set.
                return val == null ||
                        (val instanceof String && TextUtils.isEmpty((String) val)) ||
                        (val instanceof List && ((List) val).isEmpty());
        }

        public final void markViewsAsInvalid(List<String> propertyIds) {
                StringBuilder invalidViewsMessage = null;

                for (final String id : propertyIds) {
                        // Ids with no bound view give null here and are passed to
                        // getUnsupportedViewName with a null view.
                        View v = mViewBindings.get(id);
                        String viewName = getViewName(v);

                        if (viewName == null) {
                                // The base version logs and returns null, so such ids add nothing
                                // to the message unless a subclass names them.
                                viewName = getUnsupportedViewName(v, id);
                        }

                        if (viewName != null) {
                                if (invalidViewsMessage == null) {
                                        invalidViewsMessage = new StringBuilder();
                                } else {
                                        invalidViewsMessage.append("\n");
                                }
                                // Example: invalid Name and Age items give two lines, "- Name" and
                                // "- Age", joined by a newline.
                                invalidViewsMessage.append("- ").append(viewName);
                        }
                }

                if (invalidViewsMessage != null) {
                        // Not called when no id could be named, even if propertyIds was non-empty.
                        onInvalidViewsFound(invalidViewsMessage.toString());
                }
        }

        private String getViewName(View v) {
                return v instanceof ItemView ? ((ItemView) v).getItemTitle() : null;
        }

        @Nullable
        protected String getUnsupportedViewName(View v, String propertyId) {
                Logger.LOGD(TAG, "[getUnsupportedViewName] " + propertyId + ": " + v);
                return null;
        }

        protected void onInvalidViewsFound(CharSequence userErrorMessage) {
                // Subclasses may choose to act upon this
        }

        public final boolean hasAttachedView() {
                return mViewBindings.size() > 0;
        }

        public void onImageRequestProcessed(String requestId) {
                // Subclasses may chose to act upon this
        }
}
