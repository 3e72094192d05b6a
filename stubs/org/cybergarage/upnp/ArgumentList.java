/*
 * A small replacement of CyberLink for Java's org.cybergarage.upnp.ArgumentList: the arguments of
 * an action, looked up by name.
 */
package org.cybergarage.upnp;

import java.util.ArrayList;

public class ArgumentList extends ArrayList<Argument> {

	/** The argument with this name, or null when the action declares none. */
	public Argument getArgument(String name) {
		for (Argument argument : this)
			if (argument.getName().equals(name))
				return argument;
		return null;
	}
}
