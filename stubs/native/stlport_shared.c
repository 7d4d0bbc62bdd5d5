/*
 * Stand-in for libstlport_shared.so, the shared C++ runtime that VeClientJNI loads before
 * libvemedia. The vemedia stand-in is plain C and needs no runtime of its own, so this library
 * only has to exist and load: it is empty on purpose.
 */
