/*
 * Declares data addressed by a resizable number of address bits, holding words split into parts
 * with an endianness, read and written by address and offset.
 */
package core;

public interface AddressableData
{
    int getAddressNBits();
    int getLastAddress();
    int howToObtainAddressNBits();
    void resizeAddressableData(int newAddressNBits);
    
    int getWordNBits();
    int getWordPartNBits();
    int getNWordParts();
    String getEndianness();
    int getValue(int address,int offset);
    void setValue(int address,int offset,int value);
}
