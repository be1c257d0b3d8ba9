/*
 * Static entry points that build profile view controllers: read-only controllers for viewing, a
 * read-write controller for editing, and a separate controller for update reminders.
 */
package com.brilalor.datingapp.manager.userprofile.viewcontroller;

public class ProfileViewControllerFactory {
        private ProfileViewControllerFactory() {}

        public static ProfileViewController createForThirdParty(final boolean hasLoggedInUser) {
                // Passes hasLoggedInUser in the position where create passes existingUser, with
                // false and true in the positions where create passes forLoggedInUser and
                // readFromRemote.
                return new ReadOnlyController(hasLoggedInUser, false, true);
        }

        public static ProfileViewController create(final boolean readOnly,
                                                   final boolean forLoggedInUser,
                                                   final boolean isFacebookLogin,
                                                   final boolean existingUser,
                                                   final boolean readFromRemote) {
                // readOnly decides the type; a read-only controller ignores isFacebookLogin, and a
                // writable one ignores forLoggedInUser and readFromRemote.
                return readOnly ?
                        new ReadOnlyController(existingUser, forLoggedInUser, readFromRemote) :
                        new ReadWriteController(isFacebookLogin, existingUser);
        }

        public static ProfileViewController createForUpdateReminder() {
                return new UpdateReminderController();
        }
}
