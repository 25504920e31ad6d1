/*
 * Stand-in for the decision server's security roles, which these machines lack: only the list of
 * default role names that Trace.rtdRoles checks with HttpServletRequest.isUserInRole.
 */
package com.altabex.server.security;

public class RTDRoles {

    public static final String[] defaultRoles = { "Administrator", "Designer", "Operator", "Viewer" };
}
