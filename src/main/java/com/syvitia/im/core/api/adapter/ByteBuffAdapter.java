/*
 * Gson adapter that keeps raw bytes out of the JSON. A ByteBuff is written as a ByteBuffSer
 * holding the buffer's position in the DataPacket's list plus its length. It is read back by
 * looking that position up in the packet. The same packet must back both the JSON and the buffer
 * list, so ApiManager and ResponseCallable build a new Gson per packet.
 */
package com.syvitia.im.core.api.adapter;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.syvitia.android.im.msg.DataPacket;
import com.syvitia.im.core.api.model.base.ByteBuff;
import com.syvitia.im.core.api.model.base.ByteBuffSer;

import java.lang.reflect.Type;

public final class ByteBuffAdapter implements JsonDeserializer, JsonSerializer {

    private DataPacket packet;

    public ByteBuffAdapter(DataPacket packet) {
        this.packet = packet;
    }

    @Override
    public final Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        ByteBuff result = null;
        if (packet != null && json != null) {
            // A plain Gson parses the index object; with no packet or no JSON the result is null.
            ByteBuffSer byteBuffSer = new Gson().fromJson(json, ByteBuffSer.class);
            if (byteBuffSer != null) {
                result = new ByteBuff(packet.getBufferFromList(byteBuffSer.Buff));
            }
        }
        return result;
    }

    @Override
    public final JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        JsonElement element = null;
        ByteBuff buff = (ByteBuff) src;
        if (buff != null && packet != null) {
            ByteBuffSer byteBuffSer = new ByteBuffSer();
            byteBuffSer.Buff = packet.getBufferPos(buff.Buff);
            // Len is 0 when the byte array is null.
            byteBuffSer.Len = buff.Buff == null ? 0 : buff.Buff.length;
            element = new Gson().toJsonTree(byteBuffSer);
        }
        return element;
    }
}
