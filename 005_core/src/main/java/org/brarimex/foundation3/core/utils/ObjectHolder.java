package org.brarimex.foundation3.core.utils;

/**
 * Generic object holder.
 * 
 */
public class ObjectHolder<T> {

  /**
   * Holds one value, null until set. Access is not synchronized.
   */
  private T _object;

  /**
   * Default constructor.
   */
  public ObjectHolder() {
  }

  /**
   * Constructor with object parameter specified.
   * 
   * @param object
   *          Object to be set in holder.
   */
  public ObjectHolder(T object) {
    _object = object;
  }

  /**
   * Returns object.
   * 
   * @return Object.
   */
  public T getObject() {
    return _object;
  }

  /**
   * Sets object.
   * 
   * @param object
   *          Object.
   */
  public void setObject(T object) {
    _object = object;
  }
}
