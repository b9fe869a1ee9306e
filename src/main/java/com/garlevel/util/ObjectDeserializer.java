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
			String val = is.readUTF();
			obj = val;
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
				Object obj2 = ObjectDeserializer.readObject(bais, deserializer);
				v.addElement(obj2);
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
			int type2 = is.readInt();
			is.readInt();
			boolean maxUnsignedShort = false;
			if ((type2 >= 1000 && type2 <= 1005) || (type2 == 1013 || type2 == 1014)) {
				maxUnsignedShort = true;
			}
			if (maxUnsignedShort) {
				int maxPoints = ControlUtil.readUnsigned(bais, 2);
				int resultPoints = -1;
				if(type2 == 1004) {
					resultPoints = ControlUtil.readUnsigned(bais, 2);
				}
				obj = deserializer.createObject(type2, maxPoints, resultPoints);
			} else {
				obj = deserializer.createObject(type2, -1, -1);
			}
			((StreamFilter) obj).filter(bais);
			break;
		}
		return obj;
	}

	public abstract StreamFilter createObject(int type, int maxPoints, int resultPoints);

}
