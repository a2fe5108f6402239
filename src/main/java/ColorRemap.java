/**
 * Holds one constant table of seventeen ints, shared by every implementing class.
 */
interface ColorRemap
{

    static final int remap[] =
    {
        1, 2, 0, 6, 13, 11, 3, 19, 16, 10, 
        15, 7, 17, 22, 20, 21, 23
    };
    
}
