package com.pv.luautil;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

final class RedirectCapture extends DefaultRedirectHandler {
  
  RedirectCapture() {
    super();
  }
  
  private URI lastLocation = null;

  // Remembers the last redirect location so it can be read after the request.
  @Override
  public final URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
    lastLocation = super.getLocationURI(response, context);
    return lastLocation;
  }

  @Override
  public final boolean isRedirectRequested(HttpResponse response, HttpContext context) {
    return super.isRedirectRequested(response, context);
  }
  
  public final URI getLastLocation() {
    return lastLocation;
  }
}
