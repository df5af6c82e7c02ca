/*
 * Firebase component factory that builds a LibraryVersion for a fixed library name. The version
 * string comes from running the stored extractor over the Context obtained from the container. The
 * Context is looked up again on every create call.
 */
package library.version;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.platforminfo.LibraryVersion;
import com.google.firebase.platforminfo.LibraryVersionComponent;

public final class LibraryVersionFactory implements ComponentFactory {
    public final String libraryName;
    public final LibraryVersionComponent.VersionExtractor versionExtractor;

    @Override
    public Object create(ComponentContainer container) {
        return LibraryVersion.create(libraryName, versionExtractor.extract(container.get(Context.class)));
    }

    public LibraryVersionFactory(String libraryName, LibraryVersionComponent.VersionExtractor versionExtractor) {
        this.libraryName = libraryName;
        this.versionExtractor = versionExtractor;
    }
}
