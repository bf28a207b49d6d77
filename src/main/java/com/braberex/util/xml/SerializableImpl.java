package com.braberex.util.xml;

/**
 * An object that XmlSerializer can write and read. onSerialize describes the object's tags,
 * attributes and content through the serializer's methods, whatever its mode, and newInstance
 * gives the empty object that reading fills.
 */
public abstract class SerializableImpl
{
	public abstract void onSerialize(XmlSerializer s);

	public abstract SerializableImpl newInstance();
}
