/*
 * Declares an empty class with no members or behaviour.
 */
package mu.lab.tunet.backend;

public class EmptyBackendStub
{
}
