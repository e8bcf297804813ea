/*
 * Pairs an int id with a name, both public and set by the constructor.
 */
package unnamed;

public class IdNamePair {
    public String name;
    public int id;
    public IdNamePair(int id,String name)
    {
        this.name =name;
        this.id = id;
    }
}
