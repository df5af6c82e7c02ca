/*
 * Singleton Firebase component factory that creates a DefaultUserAgentPublisher from the set of
 * all LibraryVersion components in the container plus the global library version registrar. Each
 * create call builds a new publisher.
 */
package library.version;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.platforminfo.DefaultUserAgentPublisher;
import com.google.firebase.platforminfo.GlobalLibraryVersionRegistrar;
import com.google.firebase.platforminfo.LibraryVersion;

public final class UserAgentPublisherFactory implements ComponentFactory {
   public static final UserAgentPublisherFactory instance = new UserAgentPublisherFactory();

   @Override
   public Object create(ComponentContainer container) {
      return new DefaultUserAgentPublisher(container.setOf(LibraryVersion.class), GlobalLibraryVersionRegistrar.getInstance());
   }
}
