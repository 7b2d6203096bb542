/*
 * Adapts four static PassOperation helpers to java.util.function.Function; the selector, fixed at
 * construction, decides which helper apply calls and what type the argument is cast to.
 */
package com.samsung.android.authfw.sdk.pass;

import java.util.List;
import java.util.function.Function;

/**
 * Dispatches to one of the PassOperation conversion helpers, chosen by selector.
 */
public final class PassOperationFunction implements java.util.function.Function
{
	public final int selector;
	public PassOperationFunction(int selector)
	{
		this.selector = selector;
	}
	
	@Override
	public final Object apply(Object t)
	{
		switch (this.selector)
		{
			case 0:
				return PassOperation.encodeBase64((byte[]) t);
			case 1:
				return PassOperation.decodeBase64((String) t);
			case 2:
				return PassOperation.encodeBase64Bulk((byte[]) t);
		}
		// Any selector other than 0, 1 or 2 lands here; an argument that is not a List fails the
		// cast with ClassCastException.
		return PassOperation.decodeBase64List((List) t);
	}
}
