package BaseFunc;

import javax.microedition.rms.RecordStore;

public final class PacketDispatcher {
    byte state;
    GameSystem game;

    private void handlePacket2(int packetType, byte[] buffer) {

        int payloadOffset = 0;
        int sequence = 0;

        if (buffer[2] == 1) {
            state = buffer[5];
            payloadOffset = 6;
            
        } else if (buffer[2] == 0) {
            sequence = Basic.readUnsignedInt(buffer, 5, 2);
            payloadOffset = 7;
        }

        if (sequence != 0) {
            if (GameSystem.connection != null) {
                GameSystem.connection.acknowledge(sequence);
            }
            return;
        }

		switch (packetType) {
			case 1010: {
				GameSystem.sessionKey = new byte[8];
				System.arraycopy(buffer, payloadOffset, GameSystem.sessionKey, 0, 8);
				payloadOffset += 8;
				if (game.selectedServerId == 0) {
					game.selectedServerId = 0xff & buffer[payloadOffset];
				}
				payloadOffset++;
				int serverCount = 0xff & buffer[payloadOffset++];
				game.serverList = new Game_server[serverCount];
				for (int i = 0; i < serverCount; ++i) {
					game.serverList[i] = new Game_server();
					payloadOffset += game.serverList[i].parse(buffer, payloadOffset);
					if (game.serverList[i].serverType == game.selectedServerId) {
						game.selectedServer = game.serverList[i];
					}
				}
				game.gameState = 51;
				break;
			}

			case 1012: {
				game.stamp = Basic.readUnsignedInt(buffer, payloadOffset, 4);
                byte[] encodedName = Basic.encodeUtf16(Basic.toUtf8Bytes(GameSystem.loginName), 0, -1);
                byte[] encodedPass = Basic.encodeUtf16(Basic.toUtf8Bytes(GameSystem.password), 0, -1);

                try {
                    RecordStore rs = RecordStore.openRecordStore("login", true);
                    if (rs.getNumRecords() == 0) {
                        rs.addRecord(Basic.buildHeader(), 0, 8);
                    }

                    byte[] setType = new byte[]{GameSystem.loginType};
                    if (rs.getNumRecords() == 1) {
                        rs.addRecord(encodedName, 0, encodedName.length);
                        rs.addRecord(encodedPass, 0, encodedPass.length);
                        rs.addRecord(setType, 0, setType.length);
                    } else {
                        rs.setRecord(2, encodedName, 0, encodedName.length);
                        rs.setRecord(3, encodedPass, 0, encodedPass.length);
                        rs.setRecord(4, setType, 0, setType.length);
                    }

                    rs.closeRecordStore();
                } catch (Exception e) {
                    // ignore
                }

                String smsCenter = Basic.getProperty("wireless.messaging.sms.smsc");
                if (smsCenter == null) {
                    smsCenter = "";
                }

                // Flag a new login unless the same account logged in within the last five days with the same SMS centre
                if (!(GameSystem.password.equals(Basic.lastLoginName)
                        && GameSystem.currentTime <= Basic.lastLoginTime + 432000000L
                        && Basic.lastLoginTime <= GameSystem.currentTime
                        && Basic.lastLoginServer.equals(smsCenter))) {
                    NetWorkManager.loginState = 1;
                    Basic.lastLoginName = GameSystem.password;
                    Basic.lastLoginTime = Basic.nowMillis();	
                }

				break;
			}

			case 1013: {
                int length = 0xff & buffer[payloadOffset];
                GameSystem.loginName = Basic.decodeUtf8(buffer, payloadOffset + 1, length);
                payloadOffset = payloadOffset + 1 + length;
                int passOffset = payloadOffset + 1;
                int len = 0xff & buffer[payloadOffset];
                GameSystem.password = Basic.decodeUtf8(buffer, passOffset, len);
                GameSystem.loginType = 2;		
				break;
			}
				
			case 1016: {
				int savedPos = payloadOffset;
				GameSystem.password = Basic.decodeUtf8(buffer, savedPos + 1, 255 & buffer[savedPos]);
				GameSystem.loginName = game.inputAccountName;
				game.clearRelationLists();
				byte[] encodedName = Basic.encodeUtf16(Basic.toUtf8Bytes(GameSystem.loginName), 0, -1);
                byte[] encodedPass = Basic.encodeUtf16(Basic.toUtf8Bytes(GameSystem.password), 0, -1);

                try {
                    RecordStore store = RecordStore.openRecordStore("login", true);
                    if (store.getNumRecords() == 0) {
                        store.addRecord(Basic.buildHeader(), 0, 8);
                    }

                    byte[] loginType = new byte[]{GameSystem.loginType};
                    if (store.getNumRecords() == 1) {
                        store.addRecord(encodedName, 0, encodedName.length);
                        store.addRecord(encodedPass, 0, encodedPass.length);
                        store.addRecord(loginType, 0, loginType.length);
                    } else {
                        store.setRecord(2, encodedName, 0, encodedName.length);
                        store.setRecord(3, encodedPass, 0, encodedPass.length);
                        store.setRecord(4, loginType, 0, loginType.length);
                    }

                    store.closeRecordStore();
                } catch (Exception e2) {
                    // ignore to keep original behavior
                }
				
				break;
			}

			case 1018: {
				int countPos = payloadOffset;
                int hostCount = 0xff & buffer[countPos];
                int hostIndex = countPos + 1;
                String[] hosts = new String[hostCount];

                for (int i = 0; i < hostCount; ++i) {
                    hosts[i] = (new StringBuffer(String.valueOf(Integer.toString(255 & buffer[hostIndex++])))).append('.').toString();
                    hosts[i] = (new StringBuffer(String.valueOf(hosts[i]))).append(Integer.toString(255 & buffer[hostIndex++])).append('.').toString();
                    hosts[i] = (new StringBuffer(String.valueOf(hosts[i]))).append(Integer.toString(255 & buffer[hostIndex++])).append('.').toString();
                    hosts[i] = (new StringBuffer(String.valueOf(hosts[i]))).append(Integer.toString(255 & buffer[hostIndex++])).append(':').toString();
                    hosts[i] = (new StringBuffer(String.valueOf(hosts[i]))).append(Integer.toString((255 & buffer[hostIndex++]) << 8 | 255 & buffer[hostIndex++])).toString();
                }

				NetWorkManager.hostList = hosts;
				NetWorkManager.hostIndex = -1;
				Basic.startConnect();				
				break;
			}

			case 1093:
				game.changeScreen(5);
				break;

			case 1302: {
                int chatCount = 0xff & buffer[payloadOffset];
                int messageIndex = payloadOffset + 1;

                for (; chatCount > 0; --chatCount) {
                    ChatRecord record = new ChatRecord();
                    record.parse(buffer, messageIndex);
                    game.addChat(record);
                }
				break;
			}

			case 1303: {
				game.messageType = buffer[payloadOffset++];
                game.messageCode = (short) Basic.readUnsignedInt(buffer, payloadOffset, 2);
                payloadOffset += 2;
                int msgLen = Basic.readUnsignedInt(buffer, payloadOffset, 2);
                game.messageText = Basic.decodeUtf8(buffer, payloadOffset + 2, msgLen);

                if (!game.messageText.equals("任务状态不满足")) {
                    game.showMessage(game.messageText, (byte) game.messageType, 0);
                    if (game.messageCode == 5203 && GameSystem.currentScreen != 1003) {
                        game.changeMode(12);
                        game.gameState = 0;
                        break;
                    }

                    if (GameSystem.screenState.npcId == 39) {
                        game.clearRelationLists();
                        game.gameState = 0;
                        game.lastAction = 0L;
                        break;
                    }

                    if (GameSystem.screenState.npcId == 40) {
                        game.changeMode(12);
                        game.gameState = 0;
                        game.lastAction = 0L;
                        GameSystem.connection.disconnect();
                        GameSystem.connection = null;
                        NetWorkManager.worker = null;
                        break;
                    }
					
                    if (GameSystem.screenState.npcId == 42) {
                        game.resetAttack();
                        game.showMessage(game.messageText, (byte) game.messageType, 0);
                    }
                }				
				break;
			}

			case 1404:
				GameSystem.hero.tradeWindow.readPartner(buffer, payloadOffset);				
				break;

			case 1405: {
				if (GameSystem.hero.tradeWindow == null) {
					GameSystem.hero.tradeWindow = new Hero$trade(GameSystem.hero);
				}
				GameSystem.hero.tradeWindow.readTrade(buffer, payloadOffset);

				if (GameSystem.hero.tradeWindow.hasTrade && GameSystem.currentScreen != 1134) {
					game.tradeState = 0;
					game.tradeFlag = false;
					game.changeScreen(1134);
				} else if (!GameSystem.hero.tradeWindow.hasTrade) {
					GameSystem.hero.tradeWindow.releaseItems(GameSystem.hero.tradeWindow.hasReturn
							&& GameSystem.hero.tradeWindow.fromSelf
							&& GameSystem.hero.tradeWindow.canAccept
							&& GameSystem.hero.tradeWindow.notifyFlag);

					GameSystem.hero.tradeWindow = null;
					if (game.tradeLock != 0) {
						game.releaseTradeLock();
					}

					game.changeMode(1100);
				}				
				break;
			}

			case 1408:
				GameSystem.hero.tradeWindow.readOffer(buffer, payloadOffset);			
				break;

			case 1410:
				GameSystem.hero.tradeWindow.applyItemChange(buffer, payloadOffset);
				break;

			case 1411:
				GameSystem.hero.tradeWindow.applyOfferChange(buffer, payloadOffset);				
				break;

			case 1415:
				GameSystem.hero.tradeWindow.readFlags(buffer, payloadOffset);
				break;

			case 1500: {
				int updateCount = (0xff & buffer[payloadOffset++]) << 8 | 0xff & buffer[payloadOffset++];

                while (updateCount > 0) {
                    int entryId = Basic.readUnsignedInt(buffer, payloadOffset, 4);
                    ResourceManager.releaseEntry(entryId);
                    payloadOffset += 4;
                    --updateCount;
                }
				
				break;
			}

			case 1502:
				ResourceManager.storeSlot(buffer, payloadOffset, buffer.length - payloadOffset, false);				
				break;

			case 1503: {
				game.clearMapState();
				game.focusIndex = -1;
				game.mapInstanceId = Basic.readUnsignedInt(buffer, payloadOffset, 4);
				payloadOffset += 4;
				game.mapVersion = Basic.readUnsignedInt(buffer, payloadOffset, 4);
				payloadOffset += 4;
				game.mapId = Basic.readUnsignedInt(buffer, payloadOffset, 2);
				int textOffset = payloadOffset + 2;
                int mapTitleLen = 0xff & buffer[textOffset++];

                MAP.mapTitle = Basic.decodeUtf8(buffer, textOffset, mapTitleLen);
                textOffset += mapTitleLen;
                MAP.mapType = 0xff & buffer[textOffset++];

                int areaNameLen = 0xff & buffer[textOffset++];
                MAP.areaName = Basic.decodeUtf8(buffer, textOffset, areaNameLen);
                textOffset += areaNameLen;
                MAP.areaType = 0xff & buffer[textOffset++];
                int minimapLen = 0xff & buffer[textOffset++];
                MAP.minimapName = Basic.decodeUtf8(buffer, textOffset, minimapLen);
                textOffset += minimapLen;

                short heroX = (short) Basic.readUnsignedInt(buffer, textOffset, 2);
                short heroY = (short) Basic.readUnsignedInt(buffer, textOffset + 2, 2);
                GameSystem.hero.moveTo(heroX, heroY, (byte) 0, GameSystem.hero.facingRight);		
				
				GameSystem.hero.posHash = GameSystem.hero.computePosHash();

                if (game.mapId == 0 || game.lastMapId == game.mapId || (GameSystem.questData == null || MAP.mapSeven == game.mapId) && GameSystem.questData != null) {
                    if (GameSystem.screenState.npcId != 10 && GameSystem.screenState.npcId != 7 && GameSystem.screenState.npcId != 8 && GameSystem.screenState.npcId != 6 && GameSystem.questData != null && MAP.mapSeven == game.mapId) {
                        MAP.tileCount = game.mapInstanceId;
                        MAP.mapSeven = game.mapId;
                        byte[] emptyPacket = GameSystem.connection.buildEmptyPacket(1504);
                        GameSystem.connection.sendPacket(0, emptyPacket[5], emptyPacket, 60000);
                    }
                } else {
                    ResourceManager.clearPending();
                    GameSystem.hero.resetMoveState();
                    game.gameState = 20;
                    game.loadMap();
                    game.changeMode(10);
                }

                game.lastMapId = game.mapId;
                game.lastMapInstanceId = game.mapInstanceId;				
				break;
			}

			case 1511: {
				int npcOffset = payloadOffset;
                int npcCount = 0xff & buffer[npcOffset++];

                while (true) {
                    --npcCount;
                    if (npcCount < 0) {
                        break;
                    }

                    byte updateType = buffer[npcOffset++];
                    int npcId = Basic.readUnsignedInt(buffer, npcOffset, 4);
                    int dataOffset = npcOffset + 4;
                    NPC npc = GameSystem.npcs.findNpc(npcId);
                    if (npc == null) {
                        npc = new NPC(null, npcId, (short) -1, (short) -1, (byte) 18, (byte) 0, (byte) 1, (byte) 1);
                        npcOffset = npc.applyUpdate(buffer, dataOffset, updateType) + dataOffset;
                        if ((npc.stateFlags & 16) == 0 && npc.name != null) {
                            GameSystem.npcs.addNpc(npc);
                        } else if (!npc.isStill) {
                            GameSystem.connection.buildIntPairPacket(1639, npc.id);
                        }
                    } else {
                        npcOffset = npc.applyUpdate(buffer, dataOffset, updateType) + dataOffset;
                    }

                    QuestData quest = GameSystem.questData.findQuest(npc.id);
                    if (quest != null) {
                        quest.npcName = npc.name;
                        quest.posX = npc.x;
                        quest.posY = npc.y;
                    }

                    if (npc.isStill) {
                        if (quest != null) {
                            GameSystem.questData.remove(npc.id);
                        }

                        if (npc.id == GameSystem.hero.targetCharId) {
                            GameSystem.hero.targetCharId = GameSystem.npcs.spawnNpc(new int[]{GameSystem.hero.targetCharId}, 300, GameSystem.hero.x, GameSystem.hero.y, true);
                            if (GameSystem.hero.autoTarget) {
                                GameSystem.hero.stopAction();
                            }

                            GameSystem.hero.cancelCast();
                            GameSystem.hero.resetPath(false);
                            GameSystem.hero.target = null;
                        }

                        npc.resetPath(true);
                        npc.clearEffects();
                        if (npc.isDead) {
                            npc.sendEffect(new short[]{Const.effectId}, 2, false, (int) (GameSystem.currentTime & 0xfffffffL), 0);
                        }

                        if (GameSystem.corpseDelay <= 0 && npc.chiValue == 0) {
                            npc.isDead = true;
                        } else {
                            npc.isActive = false;
                        }
                    }
                }				
				break;
			}

			case 1512:
				GameSystem.hero.chiValue = Basic.readUnsignedInt(buffer, payloadOffset, 4);
				GameSystem.hero.sideValue = Basic.readUnsignedInt(buffer, payloadOffset + 4, 4);
				break;

			case 1517: {
				boolean oldCombatState = GameSystem.hero.inCombat;
                GameSystem.hero.inCombat = buffer[payloadOffset] == 1;

                if (!oldCombatState && GameSystem.hero.inCombat) {
                    game.showFloatingText("进入战斗", (byte) 42, 2000, 0, GameSystem.screenHeight * 3 / 4, 16777215);
                } else if (oldCombatState && !GameSystem.hero.inCombat) {
                    game.showFloatingText("脱离战斗", (byte) 42, 2000, 0, GameSystem.screenHeight * 3 / 4, 16777215);
                }

                if (GameSystem.hero.inCombat && !oldCombatState) {
                    GameSystem.hero.autoTarget = true;
                }

                GameSystem.hero.combatTargets.clear();
                if (GameSystem.hero.inCombat) {
                    int targetOffset = payloadOffset + 1;

                    for (int targetCount = 0xff & buffer[targetOffset++]; targetCount > 0; --targetCount) {
                        int targetId = Basic.readUnsignedInt(buffer, targetOffset, 4);
                        targetOffset += 4;
                        GameSystem.hero.combatTargets.add(new Integer(targetId));
                    }

                    if (GameSystem.hero.inCombat && !oldCombatState && GameSystem.hero.combatTargets.size > 0) {
                        GameSystem.hero.stopAction();
                    }
                } else {
                    GameSystem.hero.autoTarget = false;
                }				
				break;
			}

			case 1518: {
				byte questFlag = buffer[payloadOffset++];
                GameSystem.questData.readQuestList(buffer, payloadOffset);
                GameSystem.connection.buildSimplePacket(1525, questFlag);
                GameSystem.questsLoaded = true;
				break;
			}

			case 1520: {
				int declerId = Basic.readUnsignedInt(buffer, payloadOffset, 2);
				int questIndex = GameSystem.hero.findTaskIndex(declerId);
				if (questIndex != -1) {
					Hero$Task quest = (Hero$Task) GameSystem.hero.taskList.items[questIndex];
					quest.readFrom(buffer, payloadOffset);
					GameSystem.hero.taskList.removeAt(questIndex);
					int inserIndex = GameSystem.hero.taskList.size;
					for (; inserIndex > 0 && quest.precedes((Hero$Task) GameSystem.hero.taskList.items[inserIndex - 1]); --inserIndex) {
						;
					}
					GameSystem.hero.taskList.insert(quest, inserIndex);
					byte computedState = quest.currentCondition;
					if (computedState >= 0 && quest.state != 4) {
						String text = (new StringBuffer(String.valueOf(Basic.decodeUtf8(quest.conditions[computedState], 0, -1)))).append(" ").toString();
						text = (new StringBuffer(String.valueOf(text))).append(quest.progress[computedState]).append("/").append(quest.maxProgress[computedState]).toString();
						game.showMessage(text, (byte) 38, 0);
					}
					if (quest.state == 4) {
						ChatRecord doneRecord = new ChatRecord();
						doneRecord.setMessage((new StringBuffer("完成任务：")).append(quest.title).toString(), (byte) 9, 0, (byte) 0, null, null);
						game.addChat(doneRecord);
						GameSystem.hero.clearTask(quest.taskId);
						game.pendingTask = null;
						int per = GameSystem.hero.taskList.size;
						for (; per > 0; --per) {					
							Hero$Task followTask = (Hero$Task) GameSystem.hero.taskList.items[per - 1];
							if (followTask.state == 3 && followTask.rewardId == quest.rewardId) {
								game.pushScreen(1120, 1100);
								game.pendingTask = followTask;
								break;
							}
						}
					}
				} else {
					Hero$Task newTask = GameSystem.getTask(declerId);
					if (game.pendingTask != null && game.pendingTask.taskId == declerId && newTask != game.pendingTask) {
						newTask = game.pendingTask;
						GameSystem.taskQueue.add(newTask);
						for (; GameSystem.taskQueue.size >= 10; GameSystem.taskQueue.removeAt(0)) {
							;
						}
					}
					if (newTask == null) {
						newTask = new Hero$Task(GameSystem.hero);
						GameSystem.taskQueue.add(newTask);
						for (; GameSystem.taskQueue.size >= 10; GameSystem.taskQueue.removeAt(0)) {
							;
						}

					}
					newTask.readFrom(buffer, payloadOffset);
					if (newTask.state == 1 || newTask.state == 3) {
						int insertIndex = GameSystem.hero.taskList.size;
						for (; insertIndex != 0 && newTask.precedes((Hero$Task) GameSystem.hero.taskList.items[insertIndex - 1]); --insertIndex) {
							;
						}
						GameSystem.hero.taskList.insert(newTask, insertIndex);
						ChatRecord acceptRecord = new ChatRecord();
						acceptRecord.setMessage(new StringBuffer("接受任务：").append(newTask.title).toString(), (byte) 9, 0, (byte) 0, null, null);
						game.addChat(acceptRecord);

						GameSystem.hero.addTask(newTask.taskId);
						if (newTask.state == 3) {
							QuestData itemTask = GameSystem.questData.findQuest(GameSystem.hero.focusNpcId);
							if (itemTask != null && itemTask.rewardId == newTask.rewardId) {
								game.pendingTask = newTask;
								game.pushScreen(1120, 1100);
							}

						}
					} else if (newTask.state == 2 || newTask.state == 6) {
						NPC npc = GameSystem.npcs.findNpc(GameSystem.hero.targetCharId);
						if (npc != null && newTask.targetName != null && (GameSystem.lastTalkTime <= 0L || GameSystem.currentTime - GameSystem.lastTalkTime > 20000L)) {
							if (npc.name.equals(newTask.targetName) && GameSystem.hero.canInteract()) {
								game.pushScreen(1120, 1100);
								game.pendingTask = newTask;
							}
						} else {
							game.pushScreen(1120, 1100);
							game.pendingTask = newTask;
						}
					}
				}
				game.notify(1122);				
				break;
			}

			case 1527:
				try {
					GameSystem.questData.readQuests(buffer, payloadOffset);
				} catch (Exception e1) {
					Basic.report(10000, e1.toString());
					game.gameState = 21;
					game.changeScreen(10);
					if (!GameSystem.restarting && GameSystem.connection != null) {
						GameSystem.restarting = true;
						GameSystem.connection.reconnect();
					}
				}
				break;

			case 1528: {
				Tips tips = new Tips();
                tips.flagF = buffer[payloadOffset++];
                ++payloadOffset;
                tips.step = buffer[payloadOffset++];
                tips.mask = buffer[payloadOffset++];
                int tmpLen = Basic.readUnsignedInt(buffer, payloadOffset, 2);
                payloadOffset += 2;
                if (game.messageText != null) {
                    game.messageText = null;
                }

                tips.text = Basic.decodeUtf8(buffer, payloadOffset, tmpLen);
                payloadOffset += tmpLen;
                tips.extraA = (0xff & buffer[payloadOffset++]) * 1000;
                tips.time = GameSystem.currentTime;
                tips.flagA = buffer[payloadOffset++];
                tips.code = (short) Basic.readUnsignedInt(buffer, payloadOffset, 2);
                payloadOffset += 2;
                int payloadLen = 0xff & buffer[payloadOffset++];
                if (payloadLen != 0) {
                    tips.payload = new byte[payloadLen];
                    System.arraycopy(buffer, payloadOffset, tips.payload, 0, payloadLen);
                    payloadOffset += payloadLen;
                }

                if ((tips.mask & 2) != 0) {
                    tips.flagJ = buffer[payloadOffset++];
                    if (tips.flagJ == 1) {
                        tips.flagH = 0;
                    }

                    if (tips.flagJ == 2) {
                        tips.flagH = 2;
                    } else if (tips.flagJ == 3 || tips.flagJ == 4) {
                        tips.flagH = 1;
                    } else if (tips.flagJ == 5) {
                        tips.flagH = buffer[payloadOffset++];
                    }

                    if (tips.flagH > 0) {
                        tips.choices = new String[tips.flagH];
                        tips.bytesB = new byte[tips.flagH];

                        for (int optionIndex = 0; optionIndex < tips.flagH; ++optionIndex) {
                            int choiceLen = 0xff & buffer[payloadOffset++];
                            tips.choices[optionIndex] = Basic.decodeUtf8(buffer, payloadOffset, choiceLen);
                            payloadOffset += choiceLen;
                            tips.bytesB[optionIndex] = buffer[payloadOffset++];
                            if (tips.bytesB[optionIndex] == 0) {
                                tips.enabled = true;
                            }
                        }
                    }
                }

                if ((tips.mask & 8) != 0) {
                    int recordOffset = payloadOffset + 1;
                    int recordCount = buffer[payloadOffset];
                    if (recordCount > 0) {
                        tips.records = new byte[recordCount][];

                        for (int recordIndex = recordCount - 1; recordIndex >= 0; --recordIndex) {
                            byte[] firstItem = null;
                            SkyVector itemVector = new SkyVector();
                            GameSystem.readItems(buffer, recordOffset + 1, itemVector, true, 0);
                            if (itemVector.size > 0) {
                                firstItem = (byte[]) itemVector.items[0];
                            }

                            int recordLength = firstItem.length + 1;
                            tips.records[recordIndex] = new byte[recordLength];
                            System.arraycopy(buffer, recordOffset, tips.records[recordIndex], 0, recordLength);
                            recordOffset += recordLength;
                        }
                    }
                    payloadOffset = recordOffset;
                }

                if ((tips.mask & 4) != 0) {
                    tips.flagE = buffer[payloadOffset++];
                    tips.flagB = buffer[payloadOffset++];
                    int nameLen = 0xff & buffer[payloadOffset++];
                    tips.nameA = Basic.decodeUtf8(buffer, payloadOffset, nameLen);
                    payloadOffset += nameLen;
                    if (tips.flagB == 1) {
                        tips.timeA = Basic.readUnsignedInt(buffer, payloadOffset, 4);
                        payloadOffset += 4;
                        tips.timeB = Basic.readUnsignedInt(buffer, payloadOffset, 4);
                    } else {
                        tips.byteA = buffer[payloadOffset];
                        tips.flagG = buffer[payloadOffset + 1];
                    }
                }

                tips.done = false;
                tips.time = GameSystem.currentTime;
                GameSystem.tipQueue.add(tips);
                				
				break;
			}

			case 1531: {
				int activeNpcCount = Basic.readUnsignedInt(buffer, payloadOffset, 4);
                payloadOffset += 4;
                GameSystem.hero.teamFlag = buffer[payloadOffset++];

                if (activeNpcCount != 0) {
                    int memberCount = 0xff & buffer[payloadOffset++];

                    while (memberCount > 0) {
                        int memberId = Basic.readUnsignedInt(buffer, payloadOffset, 4);
                        payloadOffset += 4;
                        NPC member = GameSystem.npcs.findNpc(memberId);
                        if (member == null) {
                            member = GameSystem.npcs.createNpc(memberId);
                        }

                        payloadOffset += member.applyUpdate(buffer, payloadOffset, (byte) 2);
                        payloadOffset += member.applyUpdate(buffer, payloadOffset, (byte) 32);
                        member.chiValue = Basic.readUnsignedInt(buffer, payloadOffset, 4);
                        payloadOffset += 4;
                        member.sideValue = Basic.readUnsignedInt(buffer, payloadOffset, 4);
                        payloadOffset += 4;
                        if (Hero.indexOf(memberId, GameSystem.hero.partyIds, GameSystem.hero.partyCount) == -1
                                && GameSystem.hero.partyCount < GameSystem.hero.partyIds.length) {
                            GameSystem.hero.partyIds[GameSystem.hero.partyCount++] = memberId;
                        }

                        --memberCount;
                        if ((GameSystem.hero.initStage & 4) == 0) {
                            ChatRecord record = new ChatRecord();
                            record.setMessage((new StringBuffer(String.valueOf(member.name))).append("加入队伍！").toString(), (byte) 4, 0, (byte) 0, null, null);
                            game.addChat(record);
                        }
                    }

                    GameSystem.hero.teamId = activeNpcCount;
                    GameSystem.hero.initStage |= 4;
                }
				break;
			}

			case 1532: {
				int memberId = Basic.readUnsignedInt(buffer, payloadOffset, 4);
                payloadOffset += 4;
                NPC npcd = GameSystem.npcs.findNpc(memberId);
                if (npcd == null) {
                    npcd = GameSystem.npcs.createNpc(memberId);
                }

                payloadOffset += npcd.applyUpdate(buffer, payloadOffset, (byte) 2);
                payloadOffset += npcd.applyUpdate(buffer, payloadOffset, (byte) 32);
                npcd.chiValue = Basic.readUnsignedInt(buffer, payloadOffset, 4);
                npcd.sideValue = Basic.readUnsignedInt(buffer, payloadOffset + 4, 4);

                if (Hero.indexOf(memberId, GameSystem.hero.partyIds, GameSystem.hero.partyCount) == -1
                        && GameSystem.hero.partyCount < GameSystem.hero.partyIds.length) {
                    GameSystem.hero.partyIds[GameSystem.hero.partyCount++] = memberId;
                }

                ChatRecord chata = new ChatRecord();
                chata.setMessage((new StringBuffer(String.valueOf(npcd.name))).append("加入队伍！").toString(), (byte) 4, 0, (byte) 0, null, null);
                game.addChat(chata);				
				
				break;
			}

			case 1533: {
				int memberId = Basic.readUnsignedInt(buffer, payloadOffset, 4);
                payloadOffset += 4;
                int memberIndex = 0;
                while (GameSystem.hero.partyIds[memberIndex] != memberId && memberIndex < 4) {
                    ++memberIndex;
                }

                for (; memberIndex < GameSystem.hero.partyCount && memberIndex < 4; ++memberIndex) {
                    GameSystem.hero.partyIds[memberIndex] = GameSystem.hero.partyIds[memberIndex + 1];
                }

                if (GameSystem.hero.partyCount > 0) {
                    --GameSystem.hero.partyCount;
                    GameSystem.hero.partyIds[GameSystem.hero.partyCount] = 0;
                }
                if (buffer[payloadOffset] == 1) {
                    GameSystem.hero.initStage &= 0xfb;

                    while (GameSystem.hero.partyCount > 0) {
                        --GameSystem.hero.partyCount;
                        GameSystem.hero.partyIds[GameSystem.hero.partyCount] = 0;
                    }
                }

                NPC member = GameSystem.npcs.findNpc(memberId);
                if (member != null) {
                    ChatRecord chatx = new ChatRecord();
                    chatx.setMessage((new StringBuffer(String.valueOf(member.name))).append("离开队伍！").toString(), (byte) 4, 0, (byte) 0, null, null);
                    game.addChat(chatx);
                }
				break;
			}

			case 1534: {
				int teamId = Basic.readUnsignedInt(buffer, payloadOffset, 4);
                GameSystem.hero.teamId = teamId;				
				
				break;
			}

			case 1540: {
				int relType = Basic.readUnsignedInt(buffer, payloadOffset, 4);
                payloadOffset += 4;
                byte listType = 1;
                int relationIndex = GameSystem.hero.findRelationIndex(relType, listType);
                if (relationIndex != -1) {
                    GameSystem.hero.negativeRelations[relationIndex].active = buffer[payloadOffset] == 1;
                    GameSystem.hero.insertRelation(GameSystem.hero.removeRelation(relType, listType), listType);
                } else {
                    listType = 2;
                    relationIndex = GameSystem.hero.findRelationIndex(relType, listType);
                    if (relationIndex != -1) {
                        GameSystem.hero.positiveRelations[relationIndex].active = buffer[payloadOffset] == 1;
                        GameSystem.hero.insertRelation(GameSystem.hero.removeRelation(relType, listType), listType);
                    }
                }

                game.notify(1137);				
				
				break;
			}

			case 1542: {
				int relationId = Basic.readUnsignedInt(buffer, payloadOffset, 4);
                byte listType = buffer[payloadOffset + 4];
                GameSystem.hero.removeRelation(relationId, listType).clearName();
                game.notify(1137);				
				
				break;
			}

			case 1544: {
                byte listType = buffer[payloadOffset++];
                if (listType == 1) {
                    GameSystem.hero.negativeRelations = new relationShip[Hero.categoryTags];
                    GameSystem.hero.negativeRelationCount = 0;
                    GameSystem.hero.negativeRelationTop = Hero.categoryTags - 1;
                } else {
                    GameSystem.hero.positiveRelations = new relationShip[Hero.categoryTags];
                    GameSystem.hero.positiveRelationCount = 0;
                    GameSystem.hero.positiveRelationTop = Hero.positiveRelationLimit - 1;
                }

                int relationCount = (short) Basic.readUnsignedInt(buffer, payloadOffset, 2);

                payloadOffset += 2;
                for (; relationCount > 0; --relationCount) {
                    relationShip relation = new relationShip();
                    relation.type = listType;
                    payloadOffset += relation.readFrom(buffer, payloadOffset);
                    GameSystem.hero.insertRelation(relation, relation.type);
                }

                game.notify(1137);				
				
				break;
			}

			case 1547: {
				relationShip relation1 = new relationShip();
                relation1.readFrom(buffer, payloadOffset);
                GameSystem.hero.insertRelation(relation1, relation1.type);
                game.notify(1137);			
				
				break;
			}

			case 1549:
				GameSystem.hero.readMailData(buffer, payloadOffset);
                game.notify(1138);			
				
				break;

			case 1551: {
				int mailId = Basic.readUnsignedInt(buffer, payloadOffset, 4);
                int index = GameSystem.hero.findMailIndex(mailId);
                boolean wasRead = true;
                Mail mail;
                if (index != -1) {
                    mail = (Mail) GameSystem.hero.mailBox.items[index];
                    wasRead = (mail.flags & 1) > 0;
                } else {
                    mail = new Mail();
                    GameSystem.hero.addMail(mail);
                }

                mail.parse(buffer, payloadOffset, -1);
                if (!wasRead && (mail.flags & 1) > 0) {
                    --GameSystem.hero.unreadMailCount;
                } else if (wasRead && (mail.flags & 1) == 0) {
                    ++GameSystem.hero.unreadMailCount;
                    if (!game.hasNewMailFlag) {
                        GameSystem.hero.hasNewMail = true;
                        game.hasNewMailFlag = true;
                        game.mailTime = GameSystem.currentTime;
                    }
                }

                game.notify(1138);				
				
				break;
			}

			case 1555: {
                int mailCount = 0xff & buffer[payloadOffset++];
                while (mailCount > 0) {
                    int mailId = Basic.readUnsignedInt(buffer, payloadOffset, 4);
                    payloadOffset += 4;
                    GameSystem.hero.removeMail(mailId);
                    --mailCount;
                }

                game.notify(1138);	
				
				break;
			}

			case 1563:
				readItemArray(buffer, payloadOffset);
				break;

			case 1565: {
				Basic.readUnsignedInt(buffer, payloadOffset, 4);
                if (game.inspectedItem == null) {
                    game.inspectedItem = new Item();
                }

                int itemOffset = game.inspectedItem.readFrom(buffer, payloadOffset, (byte) 28, 0) + payloadOffset;
                if (game.inspectedItem.subType == 2) {
                    itemOffset += game.inspectedItem.readFrom(buffer, itemOffset, (byte) 32, 0);
                }

                if (game.inspectedItem.subType == 18) {
                    game.inspectedItem.readFrom(buffer, itemOffset, (byte) 64, 0);
                }

                game.inspectedItem.clipped = true;
				
				break;
			}

			case 1576: {
				byte storage = buffer[payloadOffset++];
                if (storage < 0 || storage >= GameSystem.hero.itemSlots.length || storage >= GameSystem.hero.slotKinds.length) {
                    break;
                }
                GameSystem.hero.slotKinds[storage] = buffer[payloadOffset++];
                int slot = 0xff & buffer[payloadOffset];
                int targetSlot = 0xff & buffer[payloadOffset + 1];
                if (slot >= GameSystem.hero.itemSlots[storage].length || targetSlot >= GameSystem.hero.itemSlots[storage].length) {
                    break;
                }
                if (targetSlot != slot) {
                    Item targetem = null;
                    if (GameSystem.hero.itemSlots[storage][targetSlot] != null) {
                        targetem = GameSystem.hero.itemSlots[storage][targetSlot];
                    }

                    GameSystem.hero.itemSlots[storage][targetSlot] = GameSystem.hero.itemSlots[storage][slot];
                    if (targetem != null) {
                        GameSystem.hero.itemSlots[storage][slot] = targetem;
                        GameSystem.hero.itemSlots[storage][slot].slot = slot;
                    } else {
                        GameSystem.hero.itemSlots[storage][slot] = null;
                    }

                    if (GameSystem.hero.itemSlots[storage][targetSlot] != null) {
                        GameSystem.hero.itemSlots[storage][targetSlot].slot = targetSlot;
                    }

                    if (GameSystem.hero.actionSlots != null) {
                        GameSystem.hero.upgradeSkillSlots();
                    }

                    ChatRecord record = new ChatRecord();
                    record.setMessage("物品移动成功", (byte) 9, 0, (byte) 0, null, null);
                    game.addChat(record);
                }				
				
				
				break;
			}

			case 1570: {
				byte storage1 = buffer[payloadOffset++];
                if (storage1 < 0 || storage1 >= GameSystem.hero.itemSlots.length || storage1 >= GameSystem.hero.slotKinds.length) {
                    break;
                }
                GameSystem.hero.slotKinds[storage1] = buffer[payloadOffset++];
                byte slot1 = buffer[payloadOffset++];
                if (slot1 < 0 || slot1 >= GameSystem.hero.itemSlots[storage1].length) {
                    break;
                }
                short play1 = (short) Basic.readUnsignedInt(buffer, payloadOffset, 2);
                payloadOffset += 2;
                short playh1 = (short) Basic.readUnsignedInt(buffer, payloadOffset, 2);
                payloadOffset += 2;

                if (play1 != 0) {
                    boolean hasItemData = buffer[payloadOffset++] != 0;
                    if (hasItemData) {
                        GameSystem.hero.itemSlots[storage1][slot1] = new Item();
                        GameSystem.hero.itemSlots[storage1][slot1].readFrom(buffer, payloadOffset, (byte) 4, 0);
                    }

                    GameSystem.hero.itemSlots[storage1][slot1].quantity = play1;
                    GameSystem.hero.itemSlots[storage1][slot1].slot = slot1;
                    GameSystem.hero.itemSlots[storage1][slot1].group = storage1;
                } else if (GameSystem.hero.itemSlots[storage1][slot1] != null) {
                    GameSystem.hero.itemSlots[storage1][slot1].quantity = 0;
                    GameSystem.hero.itemSlots[storage1][slot1] = null;
                    if (game.countedItemId != 0) {
                        int bagIndex = game.countedItem.bagNumber - 1;
                        Item lastMatch = null;
                        int total = 0;

                        for (int i = 0; i < GameSystem.hero.itemSlots[bagIndex].length; ++i) {
                            if (GameSystem.hero.itemSlots[bagIndex][i] != null && GameSystem.hero.itemSlots[bagIndex][i].itemId == game.countedItemId) {
                                lastMatch = GameSystem.hero.itemSlots[bagIndex][i];
                                total += GameSystem.hero.itemSlots[bagIndex][i].quantity;
                            }
                        }

                        game.countedItemTotal = total;
                        if (game.countedItem == null || game.countedItem.quantity == 0) {
                            game.countedItem = lastMatch;
                        }
                    }					
                }
				
                if (GameSystem.hero.actionSlots != null) {
                    GameSystem.hero.upgradeSkillSlots();
                }

                if (playh1 > 0 && GameSystem.currentScreen != 1149 && GameSystem.currentScreen != 1150) {
                    game.showMessage(new StringBuffer(String.valueOf(GameSystem.hero.itemSlots[storage1][slot1].name)).append("*").append(playh1).toString(), (byte) 36, 0);
                }

                GameSystem.hero.applyChanges();
                game.notify(1127);		
				
				break;
			}

			case 1574: {
				GameSystem.hero.slotKinds[0] = buffer[payloadOffset++];
                int slotIndex = 255 & buffer[payloadOffset++];
                GameSystem.hero.currentSlot = buffer[payloadOffset++];
                int equipIndex = 255 & buffer[payloadOffset++];
                boolean visible = buffer[payloadOffset++] != 0;
                if (slotIndex >= GameSystem.hero.itemSlots[0].length || equipIndex >= GameSystem.hero.bagSlots.length) {
                    break;
                }
                Item tempItem = GameSystem.hero.bagSlots[equipIndex];
                GameSystem.hero.bagSlots[equipIndex] = GameSystem.hero.itemSlots[0][slotIndex];
                GameSystem.hero.itemSlots[0][slotIndex] = tempItem;
                if (GameSystem.hero.itemSlots[0][slotIndex] != null) {
                    GameSystem.hero.itemSlots[0][slotIndex].slot = slotIndex;
                    GameSystem.hero.itemSlots[0][slotIndex].group = 0;
                }

                if (GameSystem.hero.bagSlots[equipIndex] != null && payloadOffset < buffer.length) {
                    GameSystem.hero.bagSlots[equipIndex].slot = equipIndex;
                    GameSystem.hero.setAttribute((byte) equipIndex, buffer, payloadOffset);
                } else if (equipIndex <= 8 && equipIndex != 6 && equipIndex != 7) {
                    GameSystem.hero.setAttribute((byte) equipIndex, (byte[]) null, 0);
                }

                if (GameSystem.hero.bagSlots[equipIndex] != null) {
                    GameSystem.hero.bagSlots[equipIndex].visible = visible;
                    GameSystem.hero.bagSlots[equipIndex].slot = equipIndex;
                    if (!GameSystem.hero.bagSlots[equipIndex].clipped) {
                        game.inspectedItem = GameSystem.hero.bagSlots[equipIndex];
                        GameSystem.connection.requestEquipInfo((int) GameSystem.hero.currentSlot, (int) GameSystem.equipSlotId(equipIndex));
                    }
                }

                GameSystem.hero.applyChanges();
                ChatRecord trecord = new ChatRecord();
                trecord.setMessage("更换装备成功", (byte) 9, 0, (byte) 0, null, null);
                game.addChat(trecord);			
				
				break;
			}

			case 1579:
				GameSystem.hero.readItemData(buffer, payloadOffset, 1);
				game.notify(1127);
				break;

			case 1580:
				GameSystem.hero.readEquipSlots(buffer, payloadOffset);
				game.notify(1127);
				break;

			case 1582: {
				GameSystem.hero.money = Basic.readLongBE(buffer, payloadOffset, 8);
                payloadOffset += 8;
                long unsigned = Basic.readLongBE(buffer, payloadOffset, 8);
                if (unsigned >= 0L) {
                    GameSystem.hero.addNumber(unsigned, (byte) 100, GameSystem.halfWidth, GameSystem.halfHeight - 50, 0, (byte) 1);
                }

                game.notify(1131);				
				
				break;
			}

			case 1583:
				GameSystem.hero.readGoldData(buffer, payloadOffset);
                game.notify(1131);			
				
				break;

			case 1584:
				GameSystem.hero.readExtra(buffer, payloadOffset);				
				
				break;

			case 1585:
				GameSystem.hero.readStateData(buffer, payloadOffset, (byte) 1);				
				
				break;			
			case 1589:
				GameSystem.hero.readStateData(buffer, payloadOffset, (byte) 4);
				break;

			case 1593: {
				int declerIdx = Basic.readUnsignedInt(buffer, payloadOffset, 4);
                payloadOffset += 4;
                if (game.inspectedSkill != null && game.inspectedSkill.uniqueId == declerIdx) {
                    payloadOffset += game.inspectedSkill.readFrom(buffer, payloadOffset, (byte) 3);
                    if (game.inspectedSkill.enabled) {
                        game.inspectedSkill.readFrom(buffer, payloadOffset, (byte) 4);
                    }

                    return;
                }

                Skill curskill = new Skill();
                curskill.uniqueId = declerIdx;
                int readLen = curskill.readFrom(buffer, payloadOffset, (byte) 3);
                payloadOffset += readLen;
                if (curskill.enabled) {
                    curskill.readFrom(buffer, payloadOffset, (byte) 4);
                }

                if (curskill.kind == 1 || curskill.kind == 3) {
                    Skill skillk = GameSystem.hero.findSkill(curskill.keyCode);
                    SkyVector skillVector = null;
                    int index = 0;
                    if (curskill.kind == 1) {
                        skillVector = GameSystem.hero.primarySkills;
                    } else if (curskill.kind == 3) {
                        skillVector = GameSystem.hero.skillIndex;
                    }

                    if (skillk != null) {
                        skillVector.remove(skillk);
                        skillVector.add(curskill);
                        index = GameSystem.hero.findActionSlot(curskill.keyCode);
                        if (index != 0) {
                            GameSystem.hero.actionSlots[index].loadSkill(curskill);
                        }
                    }
                } else if (curskill.kind == 2) {
                    Skill oldSkill = GameSystem.hero.findSkillByGroup(curskill.subKind);
                    if (oldSkill != null) {
                        GameSystem.hero.secondarySkills.remove(oldSkill);
                        GameSystem.hero.secondarySkills.add(curskill);
                    }
                }			
				
				break;
			}

			case 1597: {
				game.skillShopId = Basic.readUnsignedInt(buffer, payloadOffset, 2);
                payloadOffset += 2;
                int titleLen = 0xff & buffer[payloadOffset++];
                game.skillShopTitle = Basic.decodeUtf8(buffer, payloadOffset, titleLen);
                payloadOffset += titleLen;
                int darkCount = 0xff & buffer[payloadOffset++];
                game.skillShopCount = darkCount;
                game.skillShopList = new SkyVector();

                Skill darkSkill;
                for (; darkCount > 0; --darkCount) {
                    boolean isNewer = true;
                    int skillId = Basic.readUnsignedInt(buffer, payloadOffset, 4);
                    payloadOffset += 4;
                    darkSkill = new Skill();
                    int skillLen = darkSkill.readFrom(buffer, payloadOffset, (byte) 1);
                    payloadOffset += skillLen;
                    darkSkill.uniqueId = skillId;
                    int extraLen = Basic.readUnsignedInt(buffer, payloadOffset, 2);
                    payloadOffset += 2;
                    if (extraLen != 0) {
                        payloadOffset += extraLen;
                    }

                    Skill skill = GameSystem.hero.findSkill(darkSkill.keyCode);
                    if (skill != null && skill.lastUse >= darkSkill.lastUse) {
                        isNewer = false;
                    }

                    if (isNewer) {
                        game.skillShopList.add(darkSkill);
                    }
                }

                game.skillShopCount = game.skillShopList.size;
				break;
			}

			case 1599: {
				Skill curskill1 = new Skill();
                curskill1.uniqueId = Basic.readUnsignedInt(buffer, payloadOffset, 4);
                payloadOffset += 4;
                curskill1.active = buffer[payloadOffset++] != 0;
                int readLen = curskill1.readFrom(buffer, payloadOffset, (byte) 1);
                payloadOffset += readLen;
                int groupId = Basic.readUnsignedInt(buffer, payloadOffset, 2);
                SimpleComm comm = GameSystem.hero.findCommById(groupId);
                if (comm == null) {
                    comm = new SimpleComm();
                    GameSystem.hero.commList.add(comm);
                }

                payloadOffset += comm.readHeader(buffer, payloadOffset);
                curskill1.sleepTime = (short) comm.extraLength;
                if (curskill1.active) {
                    if (curskill1.enabled) {
                        curskill1.readFrom(buffer, payloadOffset, (byte) 4);
                    }

                    Skill skillIdx = null;
                    int slotIndex = 0;
                    if (curskill1.kind == 1 || curskill1.kind == 3) {
                        skillIdx = GameSystem.hero.findSkill(curskill1.keyCode);
                        SkyVector skillVector = null;
                        if (curskill1.kind == 1) {
                            skillVector = GameSystem.hero.primarySkills;
                        } else if (curskill1.kind == 3) {
                            skillVector = GameSystem.hero.skillIndex;
                        }

                        if (skillIdx == null) {
                            skillVector.add(curskill1);
                            slotIndex = GameSystem.hero.findActionSlot(curskill1.keyCode);
                            if (slotIndex != 0) {
                                GameSystem.hero.actionSlots[slotIndex].loadSkill(curskill1);
                            }
                        } else if (skillIdx.lastUse < curskill1.lastUse) {
                            skillVector.remove(skillIdx);
                            skillVector.add(curskill1);
                            slotIndex = GameSystem.hero.findActionSlot(curskill1.keyCode);
                            if (slotIndex != 0) {
                                GameSystem.hero.actionSlots[slotIndex].loadSkill(curskill1);
                            }
                        }
                    } else if (curskill1.kind == 2) {
                        skillIdx = GameSystem.hero.findSkillByGroup(curskill1.subKind);
                        if (skillIdx == null) {
                            GameSystem.hero.secondarySkills.add(curskill1);
                        } else if (skillIdx.lastUse < curskill1.lastUse) {
                            GameSystem.hero.secondarySkills.remove(skillIdx);
                            GameSystem.hero.secondarySkills.add(curskill1);
                        }
                    }

                    for (int i = 0; i < GameSystem.hero.actionSlots.length; ++i) {
                        CellView action = GameSystem.hero.actionSlots[i];
                        if (action != null && action.kind == 1 && action.skill.keyCode == curskill1.keyCode) {
                            action.loadSkill(curskill1);
                        }
                    }
                }

                if (curskill1.name != null) {
                    game.showMessage((new StringBuffer("习得")).append(curskill1.name).toString(), (byte) 2, 0);
                }				
				
				break;
			}

			default:
				break;
		}
    }

}
