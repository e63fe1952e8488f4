/*
 * Stand-in for the focus traversal policy that the WindowBuilder designer generates into the
 * projects that use it; no registry serves it. Written from its caller in Window: focus moves
 * through the given components in the array's order, wrapping round at both ends.
 */
package org.eclipse.wb.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.Arrays;
import java.util.List;

public class FocusTraversalOnArray extends FocusTraversalPolicy
{
	private final List<Component> components;
	
	public FocusTraversalOnArray(Component[] components)
	{
		this.components = Arrays.asList(components);
	}
	
	private Component step(Component component, int offset)
	{
		int size = this.components.size();
		// Disabled or hidden components are not skipped, unlike WindowBuilder's policy, which
		// passes over them.
		return this.components.get(Math.floorMod(this.components.indexOf(component) + offset, size));
	}
	
	@Override
	public Component getComponentAfter(Container container, Component component)
	{
		return this.step(component, 1);
	}
	
	@Override
	public Component getComponentBefore(Container container, Component component)
	{
		return this.step(component, -1);
	}
	
	@Override
	public Component getFirstComponent(Container container)
	{
		return this.components.get(0);
	}
	
	@Override
	public Component getLastComponent(Container container)
	{
		return this.components.get(this.components.size() - 1);
	}
	
	@Override
	public Component getDefaultComponent(Container container)
	{
		return this.getFirstComponent(container);
	}
}
