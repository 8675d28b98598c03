/*
 * Base for tests that check a permission grant is wired to the action it guards. The action must
 * succeed while a role holds the grant and fail with a PermissionException once the grant is
 * revoked. Subclasses set doc before calling tryGrant, and tearDown closes it.
 */
package com.sytalin.junit;

import com.sytalin.core.api.QModelDocument;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.permission.PermissionException;
import com.dornelix.general.core.api.role.XGrant;
import com.dornelix.general.core.api.role.XRole;
import com.dornelix.general.core.api.role.XSession;

import org.junit.Assert;

public abstract class AbstractPermissionWiringTest extends AbstractSytalinCoreTestCase {
    protected QModelDocument doc;

    public void tryGrant(final XGrant<?, ?> grant, final Runnable attempt) {
        // Login and perform this operation normally.
        final XRole role = XRole.cFactory.create(doc.getModel(), "role");
        doc.addRole(role);
        role.grant(grant);
        // Each phase logs in a new session after the role's grants change, then runs the attempt
        // inside that session's operation.
        XSession userSession = role.login(null);
        userSession.performOperation(new VoidOperation() {
            public void execute() {
                attempt.run();
            }
        });

        // revoke the permission and try again.
        role.revoke(grant);
        XSession viewerSession = role.login(null);
        viewerSession.performOperation(new VoidOperation() {
            public void execute() {
                try {
                    attempt.run();
                    // Assert.fail throws an AssertionError, which this catch does not handle, so a
                    // missing permission check fails the test.
                    Assert.fail("Should have received a permission exception during attempt.");
                } catch (PermissionException e) {
                    // expected once the grant has been revoked
                }
            }
        });
    }

    @Override
    public void tearDown() throws Exception {
        if (doc != null) {
            doc.closeDocument();
            // Cleared so a second tearDown call does not close the document again.
            doc = null;
        }
        
        super.tearDown();
    }
}
