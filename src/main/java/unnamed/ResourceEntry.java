/*
 * Pairs a resource name with its raw bytes.
 */
package unnamed;

public final class ResourceEntry 
{
	public String name;
	public byte[]                   data;

	public ResourceEntry( String name, byte[] data )
	{
		this.name = name;
		this.data = data;
	}
}
