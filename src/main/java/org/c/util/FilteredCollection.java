/*
 * Holds a snapshot copy of a collection and answers select calls with a new list of the members
 * that pass a Selector, where a null selector selects everything. Iteration goes through an
 * unfiltered copy of that snapshot.
 */
package org.c.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class FilteredCollection<T>
        implements FilterableIterable, Selectable<T>
{

  //-------------------- Instance Variables --------------------
  private Collection<T> collection;

  //-------------------- Constructor --------------------
  public FilteredCollection(Collection<T> collection)
  {

    // Copying up front means later changes to the caller's collection are not seen here.
    this.collection = new ArrayList<T>(collection);
  }

  //-------------------- Selectable mplementation --------------------
  @Override
  public Collection<T> select(Selector<T> selector)
  {
    List<T> ret;
    if (selector == null) {
      ret = new ArrayList<T>(this.collection);
    } else {
      ret = new ArrayList<T>();
      for (T t : this.collection) {
        if (selector.test(t))
          ret.add(t);
      }
    }

    return ret;
  }

  //-------------------- Iterable implementation --------------------
  @Override
  public Iterator<T> iterator()
  {
    return select(null).iterator();
  }
}
