/*
 * A final view element that adds nothing to BaseElement; its constructor passes all eleven
 * arguments unchanged to the superclass.
 */
package view;

import model.Kind;
import model.Parent;
import model.Scope;

import meta.Source;

import events.Listener;

import config.Config;

import handlers.Handler;

public final class Tile extends BaseElement {
    public Tile(Parent parent, Source filters, int index, Kind kind, boolean hideInputOnBlur, Listener listener, Scope scope, Handler handler, int position, boolean isCircle, Config config) {
        super(parent, filters, index, kind, hideInputOnBlur, listener, scope, handler, position, isCircle, config);
    }
}
