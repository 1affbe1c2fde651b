// Stands in for Fabric API's networking implementation package.
@NullMarked
package net.fabricmc.fabric.impl.networking;

import org.jspecify.annotations.NullMarked;
