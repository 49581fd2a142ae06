package com.pelreren.timesheets.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A model class that represents an error message in the XML response.
 */
@Root(strict = false)
public class USError {
  /**
   * All elements are optional, and any that are absent stay null.
   */
  @Element(required = false)
  public String description;
  @Element(required = false)
  public String source;
  @Element(required = false)
  public String stackTrace;

}
