/**
 * The mail server stand-ins' TLS servers can't start once Robolectric's Conscrypt provider is
 * installed in the test JVM, so every test here runs with Conscrypt off.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
package uit.mmt02;

import org.robolectric.annotation.ConscryptMode;
