/*
 * Abstract base for renderers that share a StreamTable of pen data and a RenderOptions object.
 * viewBounds is copied from the options' region when the renderer is built. Subclasses draw
 * through render and report a Size through getPath.
 */
package com.valnevel.render.path;

import com.valnevel.codec.StreamTable;
import com.valnevel.export.RenderOptions;
import com.valnevel.geom.Rectangle;
import com.valnevel.geom.Size;

public abstract class BaseRenderer {
	protected StreamTable store;	
	protected RenderOptions session;
	protected Rectangle viewBounds;
	protected boolean centered;
	
	public BaseRenderer(StreamTable store, RenderOptions session) {
		this.store = store;
		this.session = session;
		this.viewBounds = session.region;
	}
	
	public abstract void render(RenderOptions.FitMode fit, float density);
	public abstract Size getPath();
}
