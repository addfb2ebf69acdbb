/*
 * Hooks the start of the connection's outgoing send and incoming read paths, observing packets
 * without cancelling them. Keepalive packets in each direction are reported to
 * DalreZaClient.dalreZa before anything else, so those reports do not depend on the sniffer flag.
 * Every other step runs only while the static PacketSniffer.hackDetectionEnabled is true. In that
 * case the packet's class name is turned into a label by resolveName, using the static
 * PACKET_NAMES table, and passed to packetSniffer.logPacket with a direction tag. The table is
 * filled once in the static initializer and is only read after that.
 */
package com.dalreza.mixin;

import com.dalreza.DalreZaClient;
import com.dalreza.network.PacketSniffer;

import io.netty.channel.ChannelHandlerContext;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2535;
import net.minecraft.class_2596;
import net.minecraft.class_2670;
import net.minecraft.class_2827;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Sniffs all incoming and outgoing packets.
 * Logs packet names to the packet sniffer log file.
 * Also captures keepalive packets for DalreZa.
 */
@Mixin(class_2535.class)
public class ClientPacketMixin {

    // Map of simplified names for known packets
    private static final Map<String, String> PACKET_NAMES = new HashMap<>();

    static {
        // Clientbound -> (client views)
        PACKET_NAMES.put("KeepAliveS2CPacket", "Keep Alive");
        // Keys are exact simple class names, and resolveName looks them up as given, so a key only
        // matches a packet class whose getSimpleName returns exactly that text. The value is the
        // text that appears in the log.
        PACKET_NAMES.put("LoginS2CPacket", "Login");
        PACKET_NAMES.put("GameJoinS2CPacket", "Game Join");
        PACKET_NAMES.put("PlayerRespawnS2CPacket", "Respawn");
        PACKET_NAMES.put("PlayerSpawnS2CPacket", "Player Spawn");
        PACKET_NAMES.put("ChunkDataS2CPacket", "Chunk Data");
        PACKET_NAMES.put("UnloadChunkS2CPacket", "Unload Chunk");
        // Several keys can share one label; both unload names log as "Unload Chunk". Labels reused
        // across directions, such as "Tab Complete" or "Keep Alive", are told apart only by the
        // [S->C] or [C->S] tag passed to logPacket.
        PACKET_NAMES.put("UnloadS2CPacket", "Unload Chunk");
        PACKET_NAMES.put("UpdateLightS2CPacket", "Update Light");
        PACKET_NAMES.put("EntitySpawnS2CPacket", "Entity Spawn");
        PACKET_NAMES.put("MobSpawnS2CPacket", "Mob Spawn");
        PACKET_NAMES.put("PaintingSpawnS2CPacket", "Painting Spawn");
        PACKET_NAMES.put("EntityAnimationS2CPacket", "Entity Swing");
        PACKET_NAMES.put("EntityUpdateS2CPacket", "Entity Update");
        PACKET_NAMES.put("EntityPositionS2CPacket", "Entity Position");
        PACKET_NAMES.put("EntityPositionAndRotationS2CPacket", "Entity Position+Rot");
        PACKET_NAMES.put("EntityRotationS2CPacket", "Entity Rotation");
        PACKET_NAMES.put("EntityMovementS2CPacket", "Entity Movement");
        PACKET_NAMES.put("EntityVelocityUpdateS2CPacket", "Velocity");
        PACKET_NAMES.put("EntityStatusS2CPacket", "Entity Status");
        PACKET_NAMES.put("EntityTrackerUpdateS2CPacket", "Entity Metadata");
        PACKET_NAMES.put("EntityAttributesS2CPacket", "Entity Attributes");
        PACKET_NAMES.put("EntitySetHeadLookS2CPacket", "Entity Head Look");
        PACKET_NAMES.put("EntityEquipmentUpdateS2CPacket", "Entity Equipment");
        PACKET_NAMES.put("HealthUpdateS2CPacket", "Health Update");
        PACKET_NAMES.put("ExperienceUpdateS2CPacket", "Experience");
        PACKET_NAMES.put("PlayerListS2CPacket", "Player List");
        PACKET_NAMES.put("PlayerPositionLookS2CPacket", "Position/Look");
        PACKET_NAMES.put("PlayerLookS2CPacket", "Look");
        PACKET_NAMES.put("PlayerAbilitiesS2CPacket", "Player Abilities");
        PACKET_NAMES.put("UpdateSelectedSlotS2CPacket", "Hotbar Slot");
        PACKET_NAMES.put("ScreenHandlerPropertyUpdateS2CPacket", "Container Property");
        PACKET_NAMES.put("ScreenHandlerSlotUpdateS2CPacket", "Container Slot");
        PACKET_NAMES.put("CloseScreenS2CPacket", "Close Screen");
        PACKET_NAMES.put("OpenScreenS2CPacket", "Open Screen");
        PACKET_NAMES.put("InventoryS2CPacket", "Inventory");
        PACKET_NAMES.put("CooldownS2CPacket", "Cooldown");
        PACKET_NAMES.put("ChatMessageS2CPacket", "Chat Message");
        PACKET_NAMES.put("GameMessageS2CPacket", "Game Message");
        PACKET_NAMES.put("TitleS2CPacket", "Title");
        PACKET_NAMES.put("TitleSubtitleS2CPacket", "Subtitle");
        PACKET_NAMES.put("TitleTimeS2CPacket", "Title Time");
        // This shares the label "Subtitle" with TitleSubtitleS2CPacket, so the log cannot tell
        // those two packets apart.
        PACKET_NAMES.put("SubtitleS2CPacket", "Subtitle");
        PACKET_NAMES.put("PlaySoundS2CPacket", "Sound");
        PACKET_NAMES.put("StopSoundS2CPacket", "Stop Sound");
        PACKET_NAMES.put("SoundEffectS2CPacket", "Sound Effect");
        PACKET_NAMES.put("ParticleS2CPacket", "Particle");
        PACKET_NAMES.put("WorldEventS2CPacket", "World Event");
        PACKET_NAMES.put("BlockUpdateS2CPacket", "Block Update");
        PACKET_NAMES.put("BlockBreakAnimationS2CPacket", "Block Break Anim");
        PACKET_NAMES.put("BlockActionS2CPacket", "Block Action");
        PACKET_NAMES.put("BlockEntityUpdateS2CPacket", "Block Entity Update");
        PACKET_NAMES.put("MultiBlockUpdateS2CPacket", "Multi Block Update");
        PACKET_NAMES.put("CombatEventS2CPacket", "Combat Event");
        PACKET_NAMES.put("DeathMessageS2CPacket", "Death Message");
        PACKET_NAMES.put("DifficultyS2CPacket", "Difficulty");
        PACKET_NAMES.put("GameStateChangeS2CPacket", "Game State");
        PACKET_NAMES.put("WorldBorderS2CPacket", "World Border");
        PACKET_NAMES.put("TimeUpdateS2CPacket", "Time Update");
        PACKET_NAMES.put("WeatherS2CPacket", "Weather");
        PACKET_NAMES.put("TeamS2CPacket", "Team");
        PACKET_NAMES.put("ScoreboardObjectiveS2CPacket", "Scoreboard");
        PACKET_NAMES.put("OverlayMessageS2CPacket", "Actionbar");
        PACKET_NAMES.put("BannerS2CPacket", "Banner");
        PACKET_NAMES.put("DamageEventS2CPacket", "Damage");
        PACKET_NAMES.put("ScoreboardPlayerUpdateS2CPacket", "Score Update");
        PACKET_NAMES.put("AdvancementUpdateS2CPacket", "Advancement");
        PACKET_NAMES.put("SelectAdvancementTabS2CPacket", "Advancement Tab");
        PACKET_NAMES.put("CommandSuggestionsS2CPacket", "Tab Complete");
        PACKET_NAMES.put("CommandTreeS2CPacket", "Command Tree");
        PACKET_NAMES.put("ConnectS2CPacket", "Login Success");
        PACKET_NAMES.put("DisconnectS2CPacket", "Disconnect");
        PACKET_NAMES.put("QueryResponseS2CPacket", "Query Response");
        // HashMap.put replaces the value of an existing key, so repeating DifficultyS2CPacket with
        // the same label leaves the map unchanged.
        PACKET_NAMES.put("DifficultyS2CPacket", "Difficulty");
        PACKET_NAMES.put("UpdateEntityPositionAndRotationS2CPacket", "Entity Pos+Rot");
        PACKET_NAMES.put("PlayerListHeaderS2CPacket", "Tab Header");
        PACKET_NAMES.put("PlayerListFooterS2CPacket", "Tab Footer");
        PACKET_NAMES.put("NbtResponseS2CPacket", "NBT Response");
        PACKET_NAMES.put("UpdateHealthS2CPacket", "Health");
            PACKET_NAMES.put("StatisticsS2CPacket", "Statistics");
            PACKET_NAMES.put("CraftProgressS2CPacket", "Craft Progress");
            PACKET_NAMES.put("CraftGridCenterResponseS2CPacket", "Craft Grid");
            PACKET_NAMES.put("MerchantOffersS2CPacket", "Villager Trades");
            // The static block runs top to bottom and the last put for a key wins, so this
            // replaces the earlier "Update Light" and UpdateLightS2CPacket logs as "Light Update".
            PACKET_NAMES.put("UpdateLightS2CPacket", "Light Update");
            // In the same way, this overrides the earlier "Entity Spawn", so EntitySpawnS2CPacket
            // logs as "Spawn Entity".
            PACKET_NAMES.put("EntitySpawnS2CPacket", "Spawn Entity");
            PACKET_NAMES.put("ExperienceOrbSpawnS2CPacket", "XP Orb Spawn");

            // Serverbound -> (client sends)
            PACKET_NAMES.put("HandshakeC2SPacket", "Handshake");
            PACKET_NAMES.put("LoginHelloC2SPacket", "Login Start");
            PACKET_NAMES.put("ChatMessageC2SPacket", "Chat");
            PACKET_NAMES.put("RequestCommandCompletionsC2SPacket", "Tab Complete");
            PACKET_NAMES.put("ConfirmTransactionC2SPacket", "Confirm Tx");
            PACKET_NAMES.put("ClickSlotC2SPacket", "Click Slot");
            PACKET_NAMES.put("CloseHandledScreenC2SPacket", "Close Screen");
            PACKET_NAMES.put("ConfirmGuiC2SPacket", "Confirm GUI");
            PACKET_NAMES.put("RecipeBookDataC2SPacket", "Recipe Book");
            PACKET_NAMES.put("SeenAdvancementsC2SPacket", "Seen Advancement");
            PACKET_NAMES.put("UpdateDifficultyC2SPacket", "Update Difficulty");
            // This repeats an earlier ChatMessageC2SPacket key with the same value, so the map is
            // unchanged.
            PACKET_NAMES.put("ChatMessageC2SPacket", "Chat");
            PACKET_NAMES.put("PlayerInteractEntityC2SPacket", "Interact Entity");
            PACKET_NAMES.put("PlayerMoveC2SPacket", "Player Move");
            PACKET_NAMES.put("UpdatePlayerAbilitiesC2SPacket", "Abilities");
            PACKET_NAMES.put("UpdateSelectedSlotC2SPacket", "Hotbar Slot");
            PACKET_NAMES.put("ClientCommandC2SPacket", "Client Command");
            PACKET_NAMES.put("SpectatorTeleportC2SPacket", "Spectator TP");
            PACKET_NAMES.put("BoatPaddleStateC2SPacket", "Boat Paddle");
            PACKET_NAMES.put("ResourcePackStatusC2SPacket", "Resource Pack");
            PACKET_NAMES.put("AdvancementTabC2SPacket", "Advancement Tab");
            PACKET_NAMES.put("HeldItemChangeC2SPacket", "Hotbar Change");
            PACKET_NAMES.put("CreativeInventoryActionC2SPacket", "Creative Slot");
            PACKET_NAMES.put("UpdateJigsawC2SPacket", "Jigsaw Update");
            PACKET_NAMES.put("JigsawGenerateC2SPacket", "Jigsaw Generate");
            PACKET_NAMES.put("UpdateCommandBlockC2SPacket", "Command Block");
            PACKET_NAMES.put("UpdateStructureBlockC2SPacket", "Structure Block");
            PACKET_NAMES.put("UpdateSignC2SPacket", "Update Sign");
            PACKET_NAMES.put("UpdateBrewingStandC2SPacket", "Brewing Stand");
            PACKET_NAMES.put("UpdateBeaconC2SPacket", "Beacon Update");
            PACKET_NAMES.put("TradeListC2SPacket", "Trade List");
            PACKET_NAMES.put("EditBookC2SPacket", "Edit Book");
            PACKET_NAMES.put("QueryBlockNbtC2SPacket", "Query Block NBT");
            PACKET_NAMES.put("UpdateNeighborBiddenBlocksC2SPacket", "Neighbor Update");
            PACKET_NAMES.put("KeepAliveC2SPacket", "Keep Alive");
            PACKET_NAMES.put("PlayerPositionC2SPacket", "Position");
            PACKET_NAMES.put("PlayerPositionAndRotationC2SPacket", "Position+Rotation");
            PACKET_NAMES.put("PlayerRotationC2SPacket", "Rotation");
            PACKET_NAMES.put("PlayerMovementC2SPacket", "On Ground");
            // The running game's names, as resolveName turns them into "Packet NNNN", for the packets the
            // alert rules read: PlayerInteractEntityC2SPacket, PlayerMoveC2SPacket.PositionOnly and .Both.
            PACKET_NAMES.put("Packet 2824", "Interact Entity");
            PACKET_NAMES.put("Packet 2829", "Position");
            PACKET_NAMES.put("Packet 2830", "Position+Rotation");
    }

    /**
     * Injected into sendImmediately.
     * Reports outgoing keepalives to DalreZa and logs outgoing packets
     * while hack detection is enabled.
     */
    @Inject(
            method = "sendImmediately(Lnet/minecraft/network/Packet;Lio/netty/util/concurrent/GenericFutureListener;)V",
            at = @At("HEAD")
    )
    private void onSendPacket(class_2596<?> packet, GenericFutureListener<? extends Future<? super Void>> listener, CallbackInfo ci) {
        // Keepalives are reported before the hack-detection check, so DalreZa receives them
        // whether or not sniffing is on. Moving this below the return would cut it off whenever
        // detection is off.
        if (packet instanceof class_2827) {
            DalreZaClient.dalreZa.onKeepAliveSent();
        }
        // The flag is read again on every send, so a toggle takes effect from the next packet.
        // While it is off, neither resolveName nor logPacket runs, so no map lookup happens per
        // packet.
        if (!PacketSniffer.hackDetectionEnabled) return;

        String packetName = resolveName(packet);
        // The third argument is always empty; only the direction tag and the resolved name vary
        // between calls.
        DalreZaClient.packetSniffer.logPacket("[C->S]",
                packetName, "");
    }

    /**
     * This mirrors onSendPacket for packets arriving through channelRead0. It is not cancellable,
     * so the game still handles every packet. class_2670 packets are reported through
     * onKeepAliveReceived before the flag check, and everything is then logged with the [S->C] tag
     * while detection is on.
     */
    @Inject(
            method = "channelRead0(Lio/netty/channel/ChannelHandlerContext;Lnet/minecraft/network/Packet;)V",
            at = @At("HEAD")
    )
    private void onReceivePacket(ChannelHandlerContext ctx, class_2596<?> packet, CallbackInfo ci) {

        // Forward specific packets to DalreZa regardless of sniffer state
        if (packet instanceof class_2670) {
            DalreZaClient.dalreZa.onKeepAliveReceived();
        }
        if (!PacketSniffer.hackDetectionEnabled) return;

        String packetName = resolveName(packet);
        DalreZaClient.packetSniffer.logPacket("[S->C]",
                packetName, "");
    }

    /**
     * Resolves a readable name from the packet class.
     * Tries: map lookup -> fallback to class simple name, with "class_" names shown as "Packet <number>".
     */
    @Unique
    private static String resolveName(class_2596<?> packet) {
        // For a nested class, getSimpleName returns only the inner name. A nested packet class is
        // therefore looked up by that short name alone, without its outer class.
        String simpleName = packet.getClass().getSimpleName();

        // Strip short mapping names (e.g., "class_2849" -> "Packet 2849")
        if (simpleName.startsWith("class_")) {
            // 6 is the length of "class_", so "class_2849" becomes "Packet 2849". Only the few
            // "Packet " keys in the map get a readable name; the rest keep the numbered form.
            simpleName = "Packet " + simpleName.substring(6);
        }

        // Check our map
        String mapped = PACKET_NAMES.get(simpleName);
        // Unmapped names pass through unchanged. For example, class_2849 without a "Packet 2849"
        // key logs as "Packet 2849", and an unmapped readable name logs as is. The result is never
        // null, because the map holds no null values and getSimpleName never returns null.
        return mapped != null ? mapped : simpleName;
    }
}
