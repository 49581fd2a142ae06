/*
 * Holds the server URL, read from a required url child element.
 */
package com.pelreren.timesheets.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "server", strict = false)
public class Server
{
    @Element
    public String url;
}
