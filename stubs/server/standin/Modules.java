package standin;

/** Every module's routes, registered on the server. */
class Modules {
    static void register(StandInServer s) {
        UserModule.register(s);
        LoginModule.register(s);
        CommonModule.register(s);
        BusinessModule.register(s);
    }
}
