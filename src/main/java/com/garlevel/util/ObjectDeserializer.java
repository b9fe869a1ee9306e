/*
 * Rebuilds objects from a tagged binary stream in which each value starts with a type byte.
 * Containers and custom objects read their parts by recursing on the same stream. Subclasses
 * supply createObject to build the custom types, and each custom object then reads its own fields
 * through StreamFilter.filter.
 */
package com.garlevel.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import app.ui.ControlUtil;

public abstract class ObjectDeserializer {

	public static Object readObject(ByteArrayInputStream bais, ObjectDeserializer deserializer) throws IOException {
		Object obj = new Object();
		// DataInputStream adds no buffering, so nested calls that wrap the same bais share one
		// read position. An unknown tag consumes only that byte and returns a plain Object.
		DataInputStream is = new DataInputStream(bais);
		byte type = is.readByte();
		switch (type) {
		case 0:
			obj = new Integer(is.readInt());
			break;
		case 6:
			obj = new Long(is.readLong());
			break;
		case 7:
			obj = new Boolean(is.readBoolean());
			break;
		case 1:
			obj = is.readUTF();
			break;
		case 5:
			byte[] data = new byte[is.readInt()];
			is.read(data);
			obj = data;
			break;
		case 2:
			int vectorSize = is.readInt();
			Vector v = new Vector(vectorSize);
			for (int index = 0; index < vectorSize; index++) {
				v.addElement(ObjectDeserializer.readObject(bais, deserializer));
			}
			obj = v;
			break;
		case 3:
			int hTableSize = is.readInt();
			Hashtable h = new Hashtable(hTableSize);
			for (int index = 0; index < hTableSize; index++) {
				Object key = ObjectDeserializer.readObject(bais, deserializer);
				Object value = ObjectDeserializer.readObject(bais, deserializer);
				h.put(key, value);
			}
			obj = h;
			break;
		case 4:
			int objectType = is.readInt();
			// An int that is read and discarded.
			is.readInt();
			boolean hasControlId = false;
			// Types 1000 to 1005, 1013 and 1014 carry a two-byte control id, and type 1004 also
			// carries a custom type id. A value of -1 marks either id as absent.
			if ((objectType >= 1000 && objectType <= 1005) || (objectType == 1013 || objectType == 1014)) {
				hasControlId = true;
			}
			if (hasControlId) {
				int controlId = ControlUtil.readUnsigned(bais, 2);
				int customTypeId = -1;
				if(objectType == 1004) {
					customTypeId = ControlUtil.readUnsigned(bais, 2);
				}
				obj = deserializer.createObject(objectType, controlId, customTypeId);
			} else {
				obj = deserializer.createObject(objectType, -1, -1);
			}
			((StreamFilter) obj).filter(bais);
			break;
		}
		return obj;
	}

	public abstract StreamFilter createObject(int type, int controlId, int customTypeId);

}
