// Stand-in for the ring's SDK (com.syrenor.njjsdk), a device that is not rebuilt: an entity the app only passes on.
package com.syrenor.njjsdk.protocol.entity;

public class NjjMedicineEntity {
}
